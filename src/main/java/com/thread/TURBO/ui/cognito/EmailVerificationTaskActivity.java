/*
 * Hosts the email verification task on top of the step framework's ViewTaskActivity, with its base
 * context wrapped by Sydalio.wrap. showStep records the current step identifier and adjusts the
 * action bar and the clear menu item. discardResultsAndFinish uses that identifier to discard
 * normally on id_email_verification, or otherwise relaunch the verification task and finish.
 * onDataAuth skips the parent's authentication when no PIN code is stored.
 */
package com.thread.TURBO.ui.cognito;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

public class EmailVerificationTaskActivity extends ViewTaskActivity {

    /**
     * Null until the first showStep; while null, discardResultsAndFinish does nothing at all.
     */
    private String taskIdentifier;

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(Sydalio.wrap(ctx));
    }

    /**
     * Puts the task under the key the parent activity reads it from.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, EmailVerificationTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void discardResultsAndFinish() {
        if (taskIdentifier != null) {
            if (taskIdentifier.equals("id_email_verification")) {
                // Only the verification step itself discards through the framework; any other step
                // relaunches the verification task, so it cannot be discarded from there.
                super.discardResultsAndFinish();
            } else {
                // Restart the verification task instead of discarding it
                startActivity(newIntent(this, MainApp.appComponents.getTaskProvider().getTask
                        ("TaskProvider.TASK_VERIFICATION_EMAIL")));
                finish();

            }
        }
    }

    @Override
    protected void showStep(Step step) {
        // The parent shows the step first; the identifier and action bar changes follow.
        super.showStep(step);
        taskIdentifier = step.getIdentifier();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The clear item is made visible first and then hidden again for the verification
            // step, so the default branch leaves it visible.
            showClearMenuItem();
            switch (step.getIdentifier()) {
                case "id_email_verification":
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    hideClearMenuItem();
                    break;
                default:
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.show();
                    break;
            }
        }
    }

    private void showClearMenuItem() {
        // The item may be missing from the view hierarchy, hence the null check before each
        // visibility change.
        if (findViewById(R.id.rsb_clear_menu_item) != null) {
            findViewById(R.id.rsb_clear_menu_item).setVisibility(View.VISIBLE);
        }
    }

    private void hideClearMenuItem() {
        if (findViewById(R.id.rsb_clear_menu_item) != null) {
            findViewById(R.id.rsb_clear_menu_item).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataAuth() {
        // With a PIN code set, the parent's authentication runs; without one, the data is treated
        // as ready right away.
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }
}
