package com.ixnonor.crafts.locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleWrapper {
    /**
     * A context like the given one whose configuration has the given locale, so the resources it
     * hands out are in that language.
     */
    public static Context wrap(Context context, Locale locale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
