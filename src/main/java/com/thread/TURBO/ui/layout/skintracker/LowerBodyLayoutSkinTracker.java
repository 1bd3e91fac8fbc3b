/*
 * Shows one step where the user enters a percentage and can watch a video that is set up after a
 * delay. initialize inflates the layout, fades in a progress overlay, puts back any saved answer
 * and posts a runnable that sets up the video ten seconds later. The overlay fades out once the
 * video is prepared. Attaching to a window re-posts that runnable while the video is still unset,
 * and detaching cancels it. Next saves the text under estimatePercentage and moves forward, and
 * back saves the result and moves back.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import base.LoadingView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.widget.PlayerControlView;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class LowerBodyLayoutSkinTracker extends RelativeLayout implements StepLayout, View.OnClickListener, LoadingView {
    private final Context context;
    private StepCallbacks callbacks;
    private StepResult<Object> result;
    /**
     * Static, so all instances of this class share it; onDetachedFromWindow clears it only while
     * it still points at this instance's own title view.
     */
    static TextView areaTitleView;
    private View progressView;
    /**
     * Null until the delayed runnable runs; onAttachedToWindow reads that null as meaning the
     * video is not set up yet.
     */
    private PlayerControlView playerControl;
    /**
     * Built in initialize with the no-argument constructor, which binds to the calling thread's
     * Looper, so initialize must run on a thread that has one.
     */
    Handler handler;
    Runnable videoRunnable;
    private EditText percentageInput;
    private Step step;


    public LowerBodyLayoutSkinTracker(Context context) {
        super(context);
        this.context = context;

    }
    private void hideProgress() {
        progressView.setVisibility(GONE);
    }

    /**
     * Start action of the fade-in: the view becomes visible at alpha zero, so the animation to
     * alpha one starts from fully transparent.
     */
    @SuppressWarnings("WrongConstant")
    private void showProgress() {
        progressView.setVisibility(VISIBLE);
        progressView.setAlpha(0.0f);
    }

    @Override
    public void showLoading() {
        progressView.animate()
                .alpha(1.0f)
                .withStartAction(this::showProgress);

    }

    @Override
    public void hideLoading() {
        progressView.animate()
                .alpha(0.0f)
                .withEndAction(this::hideProgress);
    }
    @Override
    public View getLayout() {
       return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // A null result, as on first display, becomes a fresh StepResult for this step, so later
        // reads and writes need no null check.
        this.result = result != null ? result : new StepResult<>(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skin_tracker_lower_body, this, true);

        progressView = this.findViewById(R.id.progress);
        // The progress view stays up until the video is prepared, because hideLoading is called only
        // from the prepared listener.
        showLoading();


        // video view
        VideoView videoView = this.findViewById(R.id.rl_video_view);
        Uri videoUri = Uri.parse( "https://media.example/videos/PercentageLeasion_Legs_161221.mp4");



        percentageInput = this.findViewById(R.id.ethnicity_et);
        // A saved answer is put back into the field. The 1 to 100 filter is installed in both
        // cases.
        if(this.result.getResultForIdentifier("estimatePercentage") != null){
            Sydalio.setText(percentageInput, String.valueOf(this.result.getResultForIdentifier("estimatePercentage")));
        }
        percentageInput.setFilters(new InputFilter[]{new IntRangeInputFilter("1", "100")});


        Button nextButton = this.findViewById(R.id.next_btn);
        areaTitleView = findViewById(R.id.tv_areaTitle);
        nextButton.setOnClickListener(this);

        // prevent partially transparent or overlaid windows for this step... for security
        this.setFilterTouchesWhenObscured(true);

        handler = new Handler();
        videoRunnable = new Runnable() {
            @Override
            public void run() {
                if(videoUri != null){
                    videoView.setVideoPath(String.valueOf(videoUri));

                    // setup video
                    playerControl = new PlayerControlView(context);
                    videoView.setMediaController(playerControl.getMediaControllerWrapper());
                    videoView.setOnPreparedListener(player -> {
                        playerControl.onPrepared();
                        hideLoading();
                    });
                }
            }
        };

        // Setup waits 10000 ms; a detach before then removes this callback, and the next attach
        // starts a fresh 10-second wait.
        handler.postDelayed(videoRunnable,10000);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the result as last stored, with ACTION_PREV; text typed since the last next press
        // is not copied in. Returning false reports the event as not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }
    @Override
    public void onClick(View view) {
        // Text that is empty after trimming, such as three spaces, gets the error and focus and
        // nothing is saved; other text is stored untrimmed.
        if (percentageInput.getText().toString().trim().equals("")) {
            percentageInput.setError(Sydalio.getString(getContext(), R.string.estimated_percentage));
            percentageInput.requestFocus();
        } else {
            result.setResultForIdentifier("estimatePercentage", percentageInput.getText().toString());
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);

        }
}

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (areaTitleView == null) {
            areaTitleView = findViewById(R.id.tv_areaTitle);
        }
        // Removing first keeps at most one pending copy of the runnable.
        if (handler != null && videoRunnable != null && playerControl == null) {
            handler.removeCallbacks(videoRunnable);
            handler.postDelayed(videoRunnable, 10000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null && videoRunnable != null) {
            handler.removeCallbacks(videoRunnable);
        }
        // The identity check keeps a detaching instance from clearing a reference that another
        // instance has set.
        if (areaTitleView != null && areaTitleView == findViewById(R.id.tv_areaTitle)) {
            areaTitleView = null;
        }
        super.onDetachedFromWindow();
    }
}
