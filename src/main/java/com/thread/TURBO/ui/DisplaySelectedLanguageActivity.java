/*
 * Shows the name of the chosen language, read from the "languageDisplayName" preference, below a
 * toolbar whose title is localized and whose up arrow works as back.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import app.base.BaseActivity;

import app.session.PreferenceCache;

public class DisplaySelectedLanguageActivity extends BaseActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_selected_language);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Sydalio.setupToolbar(this, toolbar);

        TextView languageName = findViewById(R.id.language_name);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(Sydalio.getString(this, R.string.profile_language_title));
        }

        // When no language name has been saved, the view shows an empty string.
        Sydalio.setText(languageName, PreferenceCache.getPreferences(true).getString("languageDisplayName", ""));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow is treated the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
