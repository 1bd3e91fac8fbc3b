/*
 * Runs a task in a ViewTaskActivity with a Sydalio-wrapped context. A back press clicks the clear
 * menu item, and data authentication is skipped when no PIN is stored.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

public class ValidicTaskActivity extends ViewTaskActivity {

    public static Intent newIntent(Context context, Task task) {
        Intent result = new Intent(context, ValidicTaskActivity.class);
        result.putExtra("ViewTaskActivity.ExtraTask", task);
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // A back press is turned into a click on the clear menu item instead of default
        // navigation.
        findViewById(R.id.rsb_clear_menu_item).performClick();
    }

    @Override
    public void onDataAuth() {
        // When no PIN code is stored, onDataReady is called directly instead of the superclass
        // authentication.
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    protected void showStep(Step step) {
        super.showStep(step);
    }
}
