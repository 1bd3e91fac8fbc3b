package com.thread.TURBO.ui.layout.spirometer;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sydalio.android.Sydalio;
import com.bumptech.glide.Glide;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.helper.ActivityOpenHelperModel;

import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

/**
 * View for {@link ThankYouStep}
 */

public class ThankYouStepLayout extends RelativeLayout implements StepLayout,View.OnClickListener{

    @BindView(R.id.btDone)
     Button mDone;

    @BindView(R.id.tv_desc)
     TextView mTvDesc;
    @BindView(R.id.copyrightText)
    TextView mCopyright;
    @BindView(R.id.tv_body)
    TextView tvBody;
    @BindView(R.id.ivCustom)
     ImageView ivCustom;
    @BindView(R.id.image)
     ImageView image;

    private StepCallbacks stepCallbacks;
    private StepResult<Object> stepResult;
    private Step            step;
    private Context         context;
    private ThankYouStep thankYouStep;


    public ThankYouStepLayout(Context context) {
        super(context);
        this.context=context;
    }

    public ThankYouStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public ThankYouStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        // The step must be a ThankYouStep; any other type throws ClassCastException here.
        thankYouStep=(ThankYouStep)step;
        if (result == null) {
            result = new StepResult<>(step);
        }
        this.stepResult = result;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.fragment_thank_you, this, true);
        ButterKnife.bind(this, layout);

        // Default description, replaced below when the step carries its own HTML text.
        Sydalio.setText(mTvDesc, Sydalio.getString(getResources(), R.string.activity_complete));
        if(!TextUtils.isEmpty(step.getText())){
            Sydalio.setText(mTvDesc, Html.fromHtml(((ThankYouStep)step).getText()));
        }

        ThankYouStep ts=(ThankYouStep)step;
        if(!TextUtils.isEmpty(ts.getCopyrightText())){
           Sydalio.setText(mCopyright, Html.fromHtml(ts.getCopyrightText()));
        }

        if(!TextUtils.isEmpty(ts.prompt)){

            // A prompt equal to the completed-successfully string hides the body but keeps its
            // space, since INVISIBLE is used rather than GONE. Any other prompt is rendered from
            // HTML to plain, trimmed text.
            if (ts.prompt.equals(Sydalio.getString(getResources(), R.string.activity_completed_successfully))){
                tvBody.setVisibility(INVISIBLE);
            }else {
                Sydalio.setText(tvBody, Html.fromHtml(ts.prompt).toString().trim());
            }

        }

        if(!TextUtils.isEmpty(ts.imageUrl)){
            // Glide loads the image URL into ivCustom; an empty URL leaves that view as inflated.
            Glide.with(context).load(Uri.parse(ts.imageUrl)).into(ivCustom);
        }

        mDone.setOnClickListener(this);
        setFilterTouchesWhenObscured(true);
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
     this.stepCallbacks=callbacks;
    }

    /**
     * Requests the previous step with a null result, then returns false so the back event is not
     * reported as consumed.
     */
    @Override
    public boolean isBackEventConsumed() {
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    /**
     * Marks the task as opened. An existing entry keeps its isMultiple flag, so (false, true)
     * becomes (true, true); a missing taskId gets (true, false). The map returned by the resource
     * manager is updated, then the flow moves next with no result.
     */
    @Override
    public void onClick(View v) {
        Map<String, ActivityOpenHelperModel> resultMap=MainApp.appComponents.getResourceManager().getActivityHelpers();
        if(resultMap.get(thankYouStep.taskId)!=null){
            resultMap.put(thankYouStep.taskId,new ActivityOpenHelperModel(true,resultMap.get(thankYouStep.taskId).isMultiple()));
        }else{
            resultMap.put(thankYouStep.taskId,new ActivityOpenHelperModel(true,false));
        }
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, null);
    }
}
