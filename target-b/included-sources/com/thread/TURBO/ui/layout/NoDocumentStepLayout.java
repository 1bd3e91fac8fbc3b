package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Step with a refresh button that always leads back. ACTION_ITEM tells the caller whether a
 * refresh was asked for.
 */
public class NoDocumentStepLayout extends RelativeLayout implements StepLayout
{

    private StepCallbacks   callbacks;
    private Step            step;
    private StepResult<String> result;

    public NoDocumentStepLayout(Context context)
    {
        super(context);
    }

    public NoDocumentStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoDocumentStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    private void setupViews()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_no_document, this, true);
        Button refreshBtn = (Button)findViewById(R.id.refreshBtn);
        refreshBtn.setOnClickListener(this::onRefreshClicked);
        setFilterTouchesWhenObscured(true);
    }

    private void onRefreshClicked(View view) {
        // The caller can tell a refresh from a plain back only by this value: "REFRESH_DOCUMENTS"
        // here and null on back.
        result.setResultForIdentifier("ACTION_ITEM", "REFRESH_DOCUMENTS");
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
    }

    @Override public boolean isBackEventConsumed() {
        // Clears ACTION_ITEM so an earlier refresh request, kept in a reused result, is not read
        // again.
        result.setResultForIdentifier("ACTION_ITEM", null);
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    @Override public View getLayout()
    {
        return this;
    }

    @Override public void initialize(Step step, StepResult stepResult)
    {
        this.step = step;
        // After this the result is never null, so both handlers can write into it. A passed-in
        // result keeps its earlier entries.
        this.result = stepResult == null ? new StepResult<>(step) : stepResult;
        setupViews();
    }
}
