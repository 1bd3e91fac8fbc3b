/*
 * Runs a step-based task in an activity built on ViewTaskActivity, with the base context wrapped
 * by Sydalio. The activity registers itself as an event subscriber in onStart, keeps the
 * subscribers it registered in a list, and unregisters them in onDestroy. Each step's identifier
 * decides whether the action bar shows an up arrow. Back presses are ignored on the upload and
 * photo preview steps. Errors from saving a step are caught and printed.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.sydalio.android.Sydalio;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.TargetLesionCallback;

public class TargetLesionActivity extends ViewTaskActivity implements  TargetLesionCallback, ViewPager.OnPageChangeListener {

    private List<Object> registeredEvents;
    private Handler uiHandler;

    /**
     * The task is stored under the "ViewTaskActivity.ExtraTask" key, the same key the other
     * activities in this package use.
     */
    public static Intent newIntent(Context context, Task task) {
        Intent result = new Intent(context, TargetLesionActivity.class);
        result.putExtra("ViewTaskActivity.ExtraTask", task);
        return result;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are created here, so onStart, onDestroy and getHandler depend on onCreate
        // having run first.
        registeredEvents = new ArrayList<>();
        // A Handler built with no Looper binds to the current thread's looper, which is the main
        // thread during onCreate.
        uiHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so nothing posted runs after
        // destruction. This happens before the subscribers are unregistered.
        uiHandler.removeCallbacksAndMessages(null);
        unRegisterAllEvents();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity comes back to the foreground. The contains
        // check stops the activity from being registered a second time.
        if (!registeredEvents.contains(this)) {
            registerEvent(this);
            registeredEvents.add(this);
        }
    }

    @Override
    public Handler getHandler() {
        return uiHandler;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int state) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onBackPressed() {
        // Only the upload and photo preview steps swallow the back press; every other identifier
        // falls through to the default handling.
        if (!"TargetLesionUploadLayout".equals(currentStep.getIdentifier()) && !"TargetLesionPhotoPreviewLayout".equals(currentStep.getIdentifier()))
            super.onBackPressed();
    }

    @Override
    public void setUiPageViewController(LinearLayout dotsLayout) {

    }

    @Override
    protected void showStep(Step step) {
        // currentStep is assigned even when step is null, but only a non-null step reaches
        // super.showStep.
        currentStep = step;

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null && step != null) {

                // Identifiers that are not listed leave the up arrow in whatever state it was
                // already in.
                switch (currentStep.getIdentifier()) {
                    case "TargetLesionPhotoLayout":
                    case "InitialStepTargetLesion":
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        break;
                    case "TargetLesionUploadLayout":
                    case "TargetLesionPhotoPreviewLayout":
                    case "TargetLesionCompleteLayout":
                        actionBar.setDisplayHomeAsUpEnabled(false);
                        break;
                    default:
                        break;
                }
        }

        if (step != null)
           super.showStep(step);
    }

    @Override
    public void onClickListener(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result) {

        // Any exception from the superclass save is printed and swallowed, so a failed save does
        // not propagate to the caller.
        try {
            super.onSaveStep(action, step, result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void unRegisterAllEvents() {
        // Each tracked subscriber is unregistered and the list is cleared, so a later onStart can
        // register again. The superclass then does its own cleanup.
        for (Object x : registeredEvents) {
            unRegisterEvent(x);
        }
        registeredEvents.clear();
        super.unRegisterAllEvents();
    }

    @Override
    public void canceltask(){
        // Cancelling discards the collected results and finishes the activity.
        discardResultsAndFinish();
    }
}
