/*
 * Runs a six-scan skin reading screen inside a step flow. initialize inflates the layout,
 * registers this view for events with the host's GpSkinCallback and, if the host GpskinActivity
 * already counts scans, jumps straight to the next one. Three @Subscribe handlers react to a
 * GpSkinMeasurement (progress bar starts), a GpSkinDeviceStatus of 2 (bar and instructions reset)
 * and a finished SkinMeasurement (completion message, then the next scan's instructions after 300
 * ms). The scan to show is taken from activity.measureCount, and when it reaches 6 the host's
 * collected result is turned into JSON with Gson and saved through the step callbacks.
 */
package com.thread.TURBO.ui.layout.gpskin;

import applogger.AppLogger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.thread.TURBO.R;
import com.thread.TURBO.model.GpSkinDeviceStatus;
import com.thread.TURBO.model.GpSkinMeasurement;
import com.thread.TURBO.ui.GpskinActivity;

import measurement.SkinMeasurement;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.GpSkinCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import org.greenrobot.eventbus.Subscribe;

public class SkinReadingStepLayoutGpSkin extends RelativeLayout implements StepLayout, View.OnClickListener {
    /**
     * Assigned by setCallbacks; onClick and the save after the sixth scan call it directly, so it
     * must be set before either runs.
     */
    private StepCallbacks callbacks;
    TextView titleTv,subtitleTv,messageTv;
    ImageView imageView;
    ProgressBar progressBar;
    /**
     * Reset in initialize and updated by the handlers, but the scan shown is chosen from
     * activity.measureCount rather than from these counters.
     */
    int completedScans=0;
    int measuredCount=0;
    int savedStep=0;
    private int progress=0;
    /**
     * Identifies the progress thread whose ticks may still reach the bar; volatile because start
     * and stop replace it while ticks posted earlier read it on the callback's handler.
     */
    private volatile Thread progressThread;
    private StepResult<Object> result;
    private Step step;
    private GpSkinCallback gpSkinCallback;
    /**
     * Set only when the context is a GpskinActivity; measureCount and result are read from it
     * throughout.
     */
    private GpskinActivity activity;

    public SkinReadingStepLayoutGpSkin(Context context) {
        super(context);
    }

    public SkinReadingStepLayoutGpSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinReadingStepLayoutGpSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_gpskin_reading, this, true);
        completedScans=0;
        measuredCount=0;
        savedStep=0;
        progress=0;
        if (getContext() instanceof GpSkinCallback){
            gpSkinCallback = (GpSkinCallback) getContext();
        }
        if (getContext() instanceof GpskinActivity){
            activity=(GpskinActivity)getContext();
        }
        // The context must implement GpSkinCallback; otherwise gpSkinCallback stays null and this
        // call throws.
        gpSkinCallback.registerEvent(this);
        titleTv=findViewById(R.id.assessment_title_tv);
        subtitleTv=findViewById(R.id.assessment_sub_title_tv);
        messageTv=findViewById(R.id.assessmenttv);
        imageView=findViewById(R.id.assessmentIv);
        progressBar=findViewById(R.id.progressBar);

        // Defaults to the first left-forearm scan; the resume block below overwrites these when
        // scans were already taken.
        Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.subtitle_gpskin_first_scan));
        Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_left_fore_arm));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_left_one));
        Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_message_bottom_gpskin_first_scan));

        // Resume from the scans already taken
        int measuredCount=activity.measureCount;
        // Example: measureCount 2 sets both counters to 2 and shows scan 3, the third left-forearm
        // image with instruction three; the local shadows the field, hence this.measuredCount.
        if (measuredCount!=0){
            completedScans=measuredCount;
            this.measuredCount=measuredCount;
            showScanStep(measuredCount+1);
            showInstruction(activity.measureCount+1);
        }


        // Android drops touches that arrive while another visible window covers this one.
        setFilterTouchesWhenObscured(true);


    }

    @Override
    public boolean isBackEventConsumed() {
        return false;
    }

    /**
     * Fills the bar from 0 to 100 on a background thread. Bar updates are posted to the callback's
     * handler so the view is only touched there. Only the most recently started thread may
     * write the shared progress field, and only from the handler.
     */
    public void startProgress(){

        Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_reading_in_progress));
        // Stopping first clears progressThread, so ticks still queued by an earlier thread fail
        // the identity check instead of mixing into the new run.
        stopProgress();
        progress=0;
        Thread background = new Thread(new Runnable() {

            public void run() {
                // Captured so each posted tick can check that this thread is still the current one
                // when the handler runs it.
                final Thread self=Thread.currentThread();
                int value=0;
                // Posts 101 ticks, values 0 through 100, with a 100 ms sleep after each, so the
                // bar fills in about 10.1 s.
                while (value<=100) {
                    final int tick=value;
                    gpSkinCallback.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressThread==self) {
                                progress=tick;
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                    value=value+1;
                }
            }
        });

        // Assigned before start so the thread's first tick already finds itself in progressThread.
        progressThread=background;
        background.start();
    }

    /**
     * Clears the field before interrupting so queued ticks see a mismatch; does nothing when no
     * thread is running.
     */
    private void stopProgress(){
        Thread running=progressThread;
        progressThread=null;
        if (running!=null){
            running.interrupt();
        }
    }

    @Override
    public void onClick(View v) {
        // In TalbeRia, action 1 moves to the next step without saving a result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step,null);

    }

    @Subscribe
    public void onEvent(final GpSkinMeasurement measurementResult) {
        // Posted to the main looper so the view changes run there whatever thread delivers the
        // event.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                startProgress();
                // A GpSkinDeviceStatus of 2 undoes this increment.
                measuredCount=measuredCount+1;
                messageTv.setTextColor(getResources().getColor(R.color.greyish_brown));
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_reading_in_progress));

                showScanStep(activity.measureCount+1);


            }
        });

        AppLogger.debug("READING","Final Result : "+measurementResult);
    }

    @Subscribe
    public void onEvent(final GpSkinDeviceStatus measurementStatus) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                // Status 2 stops and zeroes the bar, restores the instructions for the scan after
                // activity.measureCount and decrements measuredCount; every other status is
                // ignored.
                if (measurementStatus.getStatus() == 2) {

                    messageTv.setTextColor(getResources().getColor(R.color.greyish_brown));
                    Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction));
                    showScanStep(activity.measureCount+1);
                    showInstruction(activity.measureCount+1);
                    stopProgress();
                    progress=0;
                    progressBar.setProgress(progress);
                    measuredCount=measuredCount-1;
                }
            }
        });

    }
    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Subscribe
    public void onEvent(final SkinMeasurement event) {

        // These view changes are not posted, and new Handler() binds to the delivering thread's
        // looper, so this event must arrive on the main thread.
        messageTv.setTextColor(getResources().getColor(R.color.green));
        Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_complete));

        // After 300 ms the next scan's instructions appear. At measureCount 3 the right-forearm
        // first-scan title, the _right subtitle and the right_one image are set here instead of
        // through showScanStep(4); at 4, showScanStep(5) runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                messageTv.setTextColor(getResources().getColor(R.color.greyish_brown));
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction));
                showInstruction(activity.measureCount+1);
                if (activity.measureCount==3){
                    Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_right_fore_arm));
                    Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.subtitle_gpskin_first_scan_right));
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_right_one));
                }
                else {
                    showScanStep(activity.measureCount+1);
                }
                // The bar is stopped and zeroed only after the delay, so it stays visible
                // alongside the completion message.
                stopProgress();
                progress=0;
                progressBar.setProgress(progress);
            }
        }, 300);
        completedScans=completedScans+1;

        // Save the collected results once all six scans are done
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only exactly 6 saves; the host's result object is turned into JSON and stored as
                // this step's result.
                if (activity.measureCount==6){
                    String resultString = new Gson().toJson(activity.result);
                    result.setResult(resultString);
                    callbacks.onSaveStep(StepCallbacks.ACTION_NONE, step, result);
                }

            }
        });


    }


    /**
     * Maps scans 1–3 to the left forearm and 4–6 to the right, each with its ordinal subtitle and
     * image; any other number, such as 7, leaves the views unchanged.
     */
    private void showScanStep(int step){
        switch (step){
            case 1:
                Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.label_gpskin_first_scan));
                Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_left_fore_arm));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_left_one));
                break;
            case 2:
                Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.label_gpskin_second_scan));
                Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_left_fore_arm));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_left_two));
                break;
            case 3:
                Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.label_gpskin_third_scan));
                Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_left_fore_arm));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_left_three));
                break;
            case 4:
                Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_right_fore_arm));
                Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.label_gpskin_first_scan));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_right_one));
                break;
            case 5:
                Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_right_fore_arm));
                Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.label_gpskin_second_scan));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_right_two));
                break;
            case 6:
                Sydalio.setText(titleTv, Sydalio.getString(getResources(), R.string.label_gpskin_right_fore_arm));
                Sydalio.setText(subtitleTv, Sydalio.getString(getResources(), R.string.label_gpskin_third_scan));
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_skin_health_scan_right_three));
                break;
        }
    }
    /**
     * Instructions repeat every three scans (1 and 4, 2 and 5, 3 and 6 share text); any other
     * number falls back to the general scan instruction.
     */
    private void showInstruction(int step){
        switch (step){
            case 1:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_message_bottom_gpskin_first_scan));
                break;
            case 2:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction_two));
                break;
            case 3:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction_three));
                break;
            case 4:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_message_bottom_gpskin_first_scan));
                break;
            case 5:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction_two));
                break;
            case 6:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction_three));
                break;
            default:
                Sydalio.setText(messageTv, Sydalio.getString(getResources(), R.string.label_gpskin_scan_instruction));
                break;
        }
    }
}
