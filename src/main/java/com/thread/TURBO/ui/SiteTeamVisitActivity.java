package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

public class SiteTeamVisitActivity extends ViewTaskActivity
{
    /**
     * Uses the same "ViewTaskActivity.ExtraTask" key as the other task activities.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, SiteTeamVisitActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // With no null check here, the clear menu item must be in the layout whenever back is
        // pressed.
        findViewById(R.id.rsb_clear_menu_item).performClick();
    }

    @Override
    public void onDataAuth()
    {
        //only ask for the pin if one is set
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    /**
     * Opens the Google Maps URL for the given site
     * @param siteName
     */
    public void openMap(final String siteName) {
        // The site name is URL-encoded and appended after the localized map URL; an empty name leaves
        // only the prefix.
        String url = Sydalio.getString(getResources(), R.string.url_map_google) + Uri.encode(siteName);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void showStep(Step step) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Only these three steps pass false; every other step leaves the action bar as the
            // previous step set it.
            switch (step.getIdentifier()) {
                case "SiteTeamPhoneUpdateStep":
                case "SiteTeamViewLocationStep":
                case "SiteTeamAddressUpdateStep":
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
            }
        }

        super.showStep(step);
    }
}
