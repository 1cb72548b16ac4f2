/*
 * Builds the picker from the language codes stored in the app's preferences, shows each language
 * in its own tongue, and saves the tapped code before closing. The codes list and the names list
 * share positions, which is how a tapped row maps back to its code.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import kitty.funny.cat.videos.R;

/**
 * Lists the languages the content server offers ("appLanguages", {"languages":["en","es",...]}),
 * English alone when none are stored. A pick is stored as "languageset"; when opened from
 * onboarding, onboarding follows.
 */
public class LanguageActivity extends AppCompatActivity {
    final ArrayList<String> codes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        // Final so that the click listener below can use the same preferences to store the pick.
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        try {
            // A missing key falls back to "{}", which has no "languages" array, so getJSONArray
            // throws and nothing is added; on a bad element, the codes read before it are kept.
            JSONArray languages = new JSONObject(prefs.getString("appLanguages", "{}")).getJSONArray("languages");
            for (int i = 0; i < languages.length(); i++) {
                codes.add(languages.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Guarantees at least one row, so a failed or empty read still offers English.
        if (codes.isEmpty()) {
            codes.add("en");
        }
        ArrayList<String> names = new ArrayList<>();
        for (String code : codes) {
            // Each name is in its own language: "es" shows as "español" and "en" as "English".
            Locale locale = new Locale(code);
            names.add(locale.getDisplayLanguage(locale));
        }
        ListView list = findViewById(R.id.languageList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes codes directly, because names was built from codes in the same
                // order.
                prefs.edit().putString("languageset", codes.get(position)).apply();
                if (getIntent().getBooleanExtra("fromOnBoarding", false)) {
                    Intent onboarding = new Intent(LanguageActivity.this, OnBoardingMainActivity.class);
                    // CLEAR_TOP finishes any activities above an onboarding screen already in the
                    // task instead of stacking another one on top.
                    onboarding.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(onboarding);
                }
                // Finishes in both cases, so without the onboarding extra the screen that opened
                // the picker shows again.
                finish();
            }
        });
    }
}
