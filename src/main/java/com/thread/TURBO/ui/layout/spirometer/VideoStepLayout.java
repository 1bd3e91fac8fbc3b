/*
 * Shows a spirometer instruction video in a WebView with a Next button. Each constructor sets the
 * default video URL from resources. initialize switches to the PEF maneuver URL when the step's
 * title resource is pef_maneuver, then inflates and binds the layout, enables JavaScript and loads
 * the URL. Next saves with ACTION_NEXT, and back saves with ACTION_PREV. Both pass a null result.
 */
package com.thread.TURBO.ui.layout.spirometer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Custom Step layout to Show video on spirometer
 */

public class VideoStepLayout extends RelativeLayout implements StepLayout,View.OnClickListener {

    private String url;

    @BindView(R.id.next_btn)
    Button mBtNext;
    @BindView(R.id.iv_video)
     WebView webView;

    private StepCallbacks   stepCallbacks;
    private StepResult<Object> stepResult;
    private Step            step;



    public VideoStepLayout(Context context) {
        super(context);
        url=Sydalio.getString(getResources(),R.string.url_spirometer_video);
    }

    public VideoStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        url=Sydalio.getString(getResources(),R.string.url_spirometer_video);
    }

    public VideoStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        url=Sydalio.getString(getResources(),R.string.url_spirometer_video);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize(Step step, StepResult result) {
        this.step = step;

        if (result == null) {
            result = new StepResult<>(step);
        }
        this.stepResult = result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Compares title resource ids; the URL has to be chosen before loadUrl below uses it.
        if(step.getStepTitle()== R.string.pef_maneuver){
            url=Sydalio.getString(getResources(),R.string.url_pef_maneuver);
        }
        View layout = inflater.inflate(R.layout.layout_spirometer_video, this, true);
        ButterKnife.bind(this, layout);

        // JavaScript is enabled before the page loads so its scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        mBtNext.setOnClickListener(this);
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.stepCallbacks=callbacks;
    }

    /**
     * Requests the previous step with no result and returns false, so the back event is not
     * reported as consumed.
     */
    @Override
    public boolean isBackEventConsumed() {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void onClick(View v) {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }
}
