/*
 * Hosts a skin-tracker task. The activity also serves as the tracker's callback, supplying a
 * Handler, starting intents and cancelling the task, and as a ViewPager page listener whose
 * handlers are empty. showStep records the current step and turns the up arrow on or off by step
 * id, and onBackPressed uses that recorded step to block back on the upload step. onStart
 * registers the activity for events and records it in a list; onDestroy drops queued Handler work
 * and unregisters everything in that list. The Handler and the list are created in onCreate, so
 * they exist before onStart or onDestroy use them.
 */
package com.thread.TURBO.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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
import org.talberia.backbone.ui.callbacks.SkinTrackerCallback;

public class SkinTrackerActivity<T> extends ViewTaskActivity
        implements SkinTrackerCallback, ViewPager.OnPageChangeListener
{
    /**
     * Created in onCreate and handed to the tracker by getHandler. All of its pending callbacks
     * and messages are removed in onDestroy.
     */
    private Handler handler;
    /**
     * Holds the objects passed to registerEvent, each at most once, so that a restart does not add
     * the activity twice.
     */
    private List<Object> registeredEvents;

    public static Intent newIntent(Context context, Task task) {
        Intent intent = new Intent(context, SkinTrackerActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Blocks back navigation on the upload step
     */
    @Override
    public void onBackPressed() {
        // While the current step is the upload step, back is ignored. Every other step gets the
        // base back behaviour.
        if ("PsoriasisUploadSkinTracker".equals(currentStep.getIdentifier()) && !"PsoriasisPhotoPreviewSkinTracker".equals(currentStep.getIdentifier())) {
            //Control case to prevent user from leaving the activity from the upload screen.
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registeredEvents = new ArrayList<>();
        handler = new Handler();
    }

    @Override
    protected void onDestroy()
    {

        // Queued work is cleared before unregistering, because removeCallbacksAndMessages(null)
        // removes every posted runnable and message.
        handler.removeCallbacksAndMessages(null);

        unRegisterAllEvents();
        super.onDestroy();
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result) {
        // Any exception from saving a step is printed and swallowed instead of being passed to the
        // caller.
        try {
            super.onSaveStep(action, step, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // registerEvent runs on every start, but the list keeps only one entry for this activity.
        registerEvent(this);
        if (!registeredEvents.contains(this)) {
            registeredEvents.add(this);
        }
    }

    @Override
    protected void showStep(Step step) {
        // The step is recorded before anything else so that onBackPressed can check its
        // identifier.
        currentStep = step;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Listed ids turn the up arrow on or off. Any id not listed leaves the arrow as it
            // was.
            switch (step.getIdentifier()) {
                case "AreaEstimateStepSkinTracker":
                case "HowToTakePhotoSkinTracker":
                case "UseNaturalLightSkinTracker":
                case "ClearNotBlurred":
                case "PsoriasisAreaStepSkinTracker":
                case "PsoriasisPhotoSkinTracker":
                case "EdgeOfLesionSkinTracker":
                case "PsoriasisSideSkinTracker":
                case "InitialStepSkinTracker":
                case "PhotographPsoriasisSkinTracker":
                case "MiddleBodyLayoutSkinTracker":
                case "LowerBodyLayoutSkinTracker":
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    break;
                case "PsoriasisUploadSkinTracker":
                case "PsoriasisPhotoPreviewSkinTracker":
                case "PsoriasisCompleteSkinTracker":
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    break;
                default:
                    break;
            }
        }

        if (currentStep != null) {
        super.showStep(currentStep);
        }
    }



    @Override
    public void unRegisterAllEvents() {
        // Unregisters each recorded object, then lets the base class unregister its own.
        for (Object object: registeredEvents) {
            unRegisterEvent(object);
        }
        super.unRegisterAllEvents();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setUiPageViewController(LinearLayout linearLayout) {

    }

    @Override
    public void onClickListener(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int value) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

    @Override
    public void canceltask()
    {
        // Cancelling from the tracker discards the step results and finishes the activity.
        discardResultsAndFinish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result that carries no data intent is ignored.
        if (data == null) {

            return;
        }

        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // Queries the file path column of external images and moves to the last row in cursor
        // order. An empty result returns early.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn,null,null,null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        if (!cursor.moveToLast()) {
            return;
        }
        String imagePath = cursor.getString(column_index);
        BitmapFactory.decodeFile(imagePath);
    }
}
