package com.thread.TURBO.ui.layout.targetlesion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

import app.session.PreferenceCache;
import app.session.PrefKeys;

/**
 * Last screen of the target lesion flow. Its button stores the outline image path, which the photo
 * step later shows over the camera preview.
 */
public class CompleteLayoutTargetLesion extends RelativeLayout implements StepLayout, View.OnClickListener {
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private Step step;

    public CompleteLayoutTargetLesion(Context context) {
        super(context);
    }

    public CompleteLayoutTargetLesion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompleteLayoutTargetLesion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        this.result = result != null ? result : new StepResult(step);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tracker_lesion_complete, this, true);
        ((Button) findViewById(R.id.next_btnfinal)).setOnClickListener(this);
    }

    @Override
    public boolean isBackEventConsumed() {
        // Before going back, the stored image path is replaced with the "noImagePath" marker.
        MainApp.appComponents.getResourceManager().setLocalPath("noImagePath");
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        // Returns false, so the back event is not reported as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        String path = MainApp.appComponents.getResourceManager().getTargetLesion().outlinePath;
        // Only a non-empty outline path is stored. An empty one leaves any earlier stored value in
        // place.
        if (!TextUtils.isEmpty(path)) {
            PreferenceCache.put(PrefKeys.targetLesionOutlineImage, path);
        }
        // A null result is passed, so this step records no result of its own.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
