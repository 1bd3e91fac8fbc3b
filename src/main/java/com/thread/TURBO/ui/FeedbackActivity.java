/*
 * Shows the feedback fragment in the shared single-fragment layout under a toolbar whose Up button
 * behaves as Back.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.ui.fragment.feedback.FeedbackFragment;

import app.base.BaseActivity;

/**
 * Hosts the learn tab's feedback quiz; after sending, the fragment puts the thank-you screen in
 * its place, whose Done closes this screen.
 */
public class FeedbackActivity extends BaseActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here means every lookup through this activity's context goes
        // through the context Sydalio returns.
        super.attachBaseContext(Sydalio.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Sydalio.setupToolbar(this, toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(Sydalio.getString(this, R.string.feedback));
        }

        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FeedbackFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is handled as Back, so it pops or closes the same way the system Back key
        // does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
