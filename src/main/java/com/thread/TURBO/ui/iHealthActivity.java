package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.IhealthCallback;

/**
 * Hosts the iHealth blood-pressure task and acts as its steps' IhealthCallback: it gives them the
 * UI handler for their timed moves, and cancelling drops the task's results.
 */
public class iHealthActivity extends ViewTaskActivity implements IhealthCallback {

    private Handler handler;

    /**
     * Every task activity in this package stores its task under this same extra key.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, iHealthActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        // Timed step moves still pending must not run once the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void canceltask() {
        discardResultsAndFinish();
    }
}
