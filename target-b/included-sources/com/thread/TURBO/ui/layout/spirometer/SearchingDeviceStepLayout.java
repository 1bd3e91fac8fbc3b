package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Shows a spinning sync icon while searching. In this class the only navigation is back.
 */
public class SearchingDeviceStepLayout extends RelativeLayout implements StepLayout
{
    private Step step;
    private Context context;
    private StepResult result;
    private StepCallbacks callbacks;
    @BindView(R.id.iv_syncing) ImageView mIvSync;
    public SearchingDeviceStepLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public SearchingDeviceStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public SearchingDeviceStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override public View getLayout()
    {
        return this;
    }

    @Override public void initialize(Step step, StepResult result)
    {
        this.step = step;
        this.result = result == null ? new StepResult<>(step) : result;

        View resultPendingView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_searching_device, this, true);

        ButterKnife.bind(this, resultPendingView);
        // Pivots at the image's own centre (0.5 of its width and height) and makes one full turn
        // per second. It repeats forever at constant speed because of the linear interpolator.
        Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        mIvSync.startAnimation(rotate);

        setFilterTouchesWhenObscured(true);
    }

    @Override public boolean isBackEventConsumed()
    {
        // Goes back without saving any result. Returning false leaves the back event unconsumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
