/*
 * Hosts the telehealth appointment steps of a task in a ViewTaskActivity. Back presses are routed
 * through a click on the clear menu item. showStep uses the step identifier to set the up arrow
 * and the clear menu item's visibility, and it captures loading data when a LoadingStep appears.
 * Data authentication is skipped when no PIN code is stored. The activity also opens the phone
 * dialer, a map URL, or the video view activity for a call.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.THVideoData;
import com.thread.TURBO.ui.layout.telehealth.LoadingStep;
import com.thread.TURBO.utils.PhoneUtils;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.TelehealthActivityCallback;

public class TeleHealthActivity extends ViewTaskActivity implements TelehealthActivityCallback {

    public static Intent newIntent(Context context, Task task) {
        Intent result = new Intent(context, TeleHealthActivity.class);
        result.putExtra("ViewTaskActivity.ExtraTask", task);
        return result;
    }

    /**
     * Set only when a step with the "LoadingStep" identifier is shown, and null until then.
     */
    String loadingData;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }


    @Override
    public void openDialer(String phoneNumber) {
        PhoneUtils.openDialer(this, phoneNumber);
    }

    @Override
    public void onBackPressed() {
        // A back press acts like a tap on the clear menu item instead of the default back
        // navigation.
        findViewById(R.id.rsb_clear_menu_item).performClick();
    }

    @Override
    public void onDataAuth() {
        // With a stored PIN the superclass authentication runs. Without one, onDataReady is called
        // directly and no prompt appears.
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    protected void showStep(Step step) {

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            // Each group sets the up arrow, and most also set the clear menu item's visibility.
            // That lookup is null-checked because findViewById returns null when no such view
            // exists.
            switch (step.getIdentifier()) {
                case "SiteAddress":
                case "SelectDay":
                case "SelectTime":
                case "ViewLocation":
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    if (findViewById(R.id.rsb_clear_menu_item) != null) {
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
                    }
                    break;
                case "HomeVisitConfirmAppointmentStep":
                case "CallVisitConfirmAppointmentStep":
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    if (findViewById(R.id.rsb_clear_menu_item) != null) {
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
                    }
                    break;
                case "LoadingStep":
                    // The cast assumes that only LoadingStep instances use the "LoadingStep"
                    // identifier; any other type would throw ClassCastException.
                    loadingData = (((LoadingStep) step).getLoadingData());
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
                case "Unscheduled call":
                case "Unscheduled call step A":
                case "Unscheduled call step B":
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
                case "VisitSelection":
                    // On VisitSelection, the up arrow follows the resource manager's
                    // back-navigation flag instead of a fixed value.
                    actionBar.setDisplayHomeAsUpEnabled((MainApp.appComponents.getResourceManager().isBackNavigationEnabled()));
                    if (findViewById(R.id.rsb_clear_menu_item) != null) {
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.VISIBLE);
                    }
                    break;
                case "InPersonConfirmYourAppointment":
                case "AppointmentConfirmed":
                case "CallVisitEnterPhoneNumberStep":
                case "NoAppointment":
                case "InPersonAppointConfirmed":
                case "HomeVisitEnterAddressStep":
                case "ConfirmAppointment":
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    if (findViewById(R.id.rsb_clear_menu_item) != null) {
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        // Runs for every step, after the action bar has been adjusted.
        super.showStep(step);
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result) {
        // The result is stored under the step's identifier first, and the action runs afterwards.
        onSaveStepResult(step.getIdentifier(), result);
        onExecuteStepAction(action);
    }
    public void openGoogleMap(String location) {
        // The location is appended as is to the base map URL from resources. For example, base
        // plus "Main St" gives one string, which ACTION_VIEW hands to whichever app handles that
        // URL.
        String url = Sydalio.getString(getResources(), R.string.url_map_google) + location;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void launchTokboxView(String accessToken, String chatroomName, String chatPlatform, String sessionId, String apiKey) {
        // THVideoData takes the values in a different order from this method's parameters:
        // platform, session id, api key, room name, then token.
        Intent telehealthIntent = THVideoViewActivity.newIntent(this, new THVideoData(chatPlatform,sessionId,apiKey,chatroomName,accessToken));
        startActivity(telehealthIntent);
    }
}
