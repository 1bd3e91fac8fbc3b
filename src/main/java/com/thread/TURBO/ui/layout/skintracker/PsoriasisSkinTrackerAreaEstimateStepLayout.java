/*
 * Implements the framework step layout where the user enters an estimated percentage of lesion
 * area beside a video. initialize inflates the view, shows a fading progress overlay and restores
 * any earlier estimate. It also posts a runnable that loads the video ten seconds later, and the
 * overlay fades out once the video is prepared. Window attach and detach re-post or cancel that
 * runnable and clear the shared static title view. On next, a non-blank entry is saved as
 * estimatePercentage and passed on with ACTION_NEXT.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.content.Context;
import android.media.MediaPlayer;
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

public class PsoriasisSkinTrackerAreaEstimateStepLayout extends RelativeLayout implements StepLayout,View.OnClickListener,LoadingView {
    // Handles to our views
    private EditText percentageInput;
    private PlayerControlView playerControl;
private View progressView;
/**
 * Static, so it holds the title view of whichever instance was initialized last, until that
 * instance is detached from its window.
 */
static TextView titleView;
    private final Context context;
    private Step step=null;
    private StepResult<Object> result=null;
    private StepCallbacks callbacks;

    /**
     * Kept as fields so the attach and detach hooks can cancel or re-post the delayed video setup.
     */
    Handler handler;
    Runnable videoRunnable;

    @SuppressWarnings("unused")
    public PsoriasisSkinTrackerAreaEstimateStepLayout(Context context) {  super(context); this .context=context; }

    private void hideProgress() {
        progressView.setVisibility(GONE);
    }

    private void showProgress() {
        progressView.setVisibility(VISIBLE);
        // Alpha starts at 0 so the showLoading animation can raise it to 1.
        progressView.setAlpha(0f);
    }

    @Override
    public void showLoading() {
        PsoriasisSkinTrackerAreaEstimateStepLayout activity = PsoriasisSkinTrackerAreaEstimateStepLayout.this;
        // The start action makes the view visible at alpha 0 before the animation raises it to 1;
        // hideLoading mirrors this, setting GONE only after alpha reaches 0.
        progressView.animate().alpha(1f).withStartAction(() -> activity.showProgress());
    }

    @Override
    public void hideLoading() {
        PsoriasisSkinTrackerAreaEstimateStepLayout activity = PsoriasisSkinTrackerAreaEstimateStepLayout.this;
        progressView.animate().alpha(0f).withEndAction(() -> activity.hideProgress());
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {

        this.step=step;
        this.result=result != null ? result:new StepResult(step);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_area_estimate, this, true);
        progressView=findViewById(R.id.progress);

        // The progress view stays up until the video is prepared, when hideLoading runs.
        showLoading();
        // Assign the variables and views
        VideoView videoView=(VideoView)findViewById(R.id.rl_video_view);
        final Uri videoUri =Uri.parse("https://media.example/videos/PercentageLeasion_UpperBodyAndNeck_161221.mp4");
        percentageInput=(EditText)findViewById(R.id.ethnicity_et);
        Button nextButton=(Button)findViewById(R.id.next_btn);
        titleView=(TextView)findViewById(R.id.tv_areaTitle);

        //show previous entered value
        String enteredPercentage=null;
        // A saved estimate is shown again as text, in the form it was stored.
        if(this.result.getResultForIdentifier("estimatePercentage") != null) {
            enteredPercentage=String.valueOf(this.result.getResultForIdentifier("estimatePercentage"));
            Sydalio.setText(percentageInput,enteredPercentage);
            percentageInput.setFilters(new InputFilter[]{new IntRangeInputFilter("1","100")});
        }else{
            // The 1 to 100 filter is set in both branches; a restored value is shown before it is
            // applied.
            percentageInput.setFilters(new InputFilter[]{new IntRangeInputFilter("1","100")});
        }


        nextButton.setOnClickListener(this);



        // Touches are dropped while another visible window covers this one.
        setFilterTouchesWhenObscured(true);

        handler=new Handler();

        videoRunnable=new Runnable() {
            public void run() {
                if(videoUri != null) {
                    videoView.setVideoPath(String.valueOf(videoUri));
                    // playerControl is created only here, so while it is null the runnable has not
                    // run yet; onAttachedToWindow relies on this.
                    playerControl=new PlayerControlView(context);
                    videoView.setMediaController(playerControl.getMediaControllerWrapper());
                    videoView.setOnPreparedListener(mp -> {
                        onPlaybackComplete(mp);
                    });
                }
            }

            // Called from the prepared listener, not at the end of playback: it tells the controls
            // the player is ready and fades out the progress overlay.
            private void onPlaybackComplete(MediaPlayer mp) {

                playerControl.onPrepared();
                hideLoading();

            }
        };
        // The video setup starts 10000 milliseconds after initialize, and the loading overlay
        // stays up until then and until preparation ends.
        handler.postDelayed(videoRunnable, 10000);



    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the static title view was cleared, this instance's own title view is put back.
        if(titleView == null) {
            titleView=(TextView)findViewById(R.id.tv_areaTitle);
        }
        // The runnable is re-posted only while the video has not been set up; removing it first
        // keeps at most one pending copy and restarts the 10000 millisecond wait.
        if(handler != null && videoRunnable != null && playerControl == null) {
            handler.removeCallbacks(videoRunnable);
            handler.postDelayed(videoRunnable, 10000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(handler != null && videoRunnable != null) {
            // Cancelling here stops the video setup from running after the view has left the
            // window.
            handler.removeCallbacks(videoRunnable);
        }
        // The static reference is cleared only when it points at this instance's title view, so a
        // newer instance's view is left in place.
        if(titleView != null && titleView == findViewById(R.id.tv_areaTitle)) {
            titleView=null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Saves the current result with ACTION_PREV; returning false leaves the back event for the
        // framework to handle.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV,step,result);
        return false;
    }


    @Override
    public void onClick(View v) {
        // Whitespace alone counts as empty: the field shows the estimated_percentage string as its
        // error and takes focus, and nothing is saved.
        if(percentageInput.getText().toString().trim().equals(""))
        {
            percentageInput.setError(Sydalio.getString(getContext(), R.string.estimated_percentage));
            percentageInput.requestFocus();
        }else
        {
            // The text is stored untrimmed, as a String, under estimatePercentage, the key the
            // side step reads back with toString.
            result.setResultForIdentifier("estimatePercentage",percentageInput.getText().toString());
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT,step,result);
        }
    }


    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        // Must be set before back or next is handled, because isBackEventConsumed and onClick both
        // call it.
        this.callbacks=callbacks;
    }
}
