/*
 * Shows a notification-permission screen with a toolbar and a SubmitBar. The result is set to
 * RESULT_CANCELED right after the layout is set, so the negative action and the Up button both
 * return cancelled. Only the positive action replaces it with RESULT_OK before finishing.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import app.base.BaseActivity;

import org.talberia.backbone.ui.views.SubmitBar;

/**
 * Asks the user about notification permission; the positive action finishes with RESULT_OK.
 */
public class NotificationPermissionActivity  extends BaseActivity
{


    private void onPositiveAction(Object param)
    {
        setResult(RESULT_OK);
        finish();
    }

    private void onNegativeAction(Object param)
    {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_permission_notification);

        setResult(RESULT_CANCELED);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Sydalio is given the toolbar after it becomes the support action bar, and before the
        // title is set below.
        Sydalio.setupToolbar( this, toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.label_permission_notification_title);

        // The SubmitBar's two actions route to the handlers above; only the positive one changes
        // the result.
        SubmitBar submitBar = (SubmitBar)findViewById(R.id.submit_bar);
        submitBar.setPositiveAction(this::onPositiveAction);
        submitBar.setNegativeAction(this::onNegativeAction);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDataAuth() {

    }

}
