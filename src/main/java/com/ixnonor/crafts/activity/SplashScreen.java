package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Passes its extras ("link", "notifyID", "target") on to MainActivity and closes.
 */
public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent main = new Intent(this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            main.putExtras(getIntent().getExtras());
        }
        startActivity(main);
        finish();
    }
}
