/*
 * Hosts the email change task on top of the step framework's ViewTaskActivity, with its base
 * context wrapped by Sydalio.wrap. Back presses and the home button are both turned into a click
 * on the clear menu item. showStep records the step identifier and sets the clear item's
 * visibility before handing the step to the parent. discardResultsAndFinish discards on
 * id_email_sent, or otherwise restarts the email change task. onDataAuth skips the parent's
 * authentication when no PIN code is stored.
 */
package com.thread.TURBO.ui.cognito;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

public class NewEmailChangeActivity extends ViewTaskActivity {

    /**
     * Null until the first showStep; while null, discardResultsAndFinish does nothing.
     */
    private String stepIdentifier;

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(Sydalio.wrap(ctx));
    }

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, NewEmailChangeActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    public void onDataAuth() {
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    protected void discardResultsAndFinish() {
        // On id_email_sent the results are discarded normally; on any other step the email task is
        // started again and this instance finishes.
        if (stepIdentifier != null) {
            if (stepIdentifier.equals("id_email_sent")) {
                super.discardResultsAndFinish();
            } else {
                // Restart the email change task instead of discarding it
                startActivity(newIntent(this, MainApp.appComponents.getTaskProvider().getTask
                        ("TaskProvider.TASK_ID_EMAIL")));
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike showStep, this does not null-check the clear item, so the item must be in the
        // view hierarchy when back is pressed.
        findViewById(R.id.rsb_clear_menu_item).performClick();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button takes the same path as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void showStep(Step step) {
        // Recorded before the parent shows the step, so discardResultsAndFinish already sees the
        // new identifier.
        stepIdentifier = step.getIdentifier();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            switch (step.getIdentifier()) {
                // On the sent confirmation the clear item is hidden; every other step shows it,
                // and home-as-up is disabled in both cases.
                case "id_email_sent":
                    if (findViewById(R.id.rsb_clear_menu_item) != null) {
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
                    }
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
                default:
                    if (findViewById(R.id.rsb_clear_menu_item) != null) {
                        findViewById(R.id.rsb_clear_menu_item).setVisibility(View.VISIBLE);
                    }
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
            }
        }
        // The parent shows the step after the visibility changes are made.
        super.showStep(step);
    }
}
