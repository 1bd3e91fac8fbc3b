package com.thread.TURBO.login;

import android.content.Context;
import android.content.Intent;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;

/**
 * Runs the create-username task, started when a forgotten-username request finds that the
 * participant has no username yet.
 */
public class CreateUserNameTaskActivity extends ViewTaskActivity
{
    /**
     * The task travels under the "ViewTaskActivity.ExtraTask" key, like every task activity here.
     */
    public static Intent newIntent(Context context, Task task)
    {
        Intent intent = new Intent(context, CreateUserNameTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onDataAuth()
    {
        // The participant is not signed in here; a pin is asked for only when one is set.
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }
}
