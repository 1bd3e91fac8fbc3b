package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;

import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SubmitBar;

/**
 * The study's end user licence agreement (its licence page): Agree goes on, Disagree goes back.
 */
public class EulaStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepCallbacks callbacks;

    public EulaStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_eula, this, true);
        String license = ResourcePathManager.getResourceAsString(getContext(),
                MainApp.storageComponents.getResourceProvider().getLicenseResource().getRelativePath());
        ((TextView) findViewById(R.id.eula_text)).setText(Html.fromHtml(license != null ? license : ""));
        SubmitBar submitBar = findViewById(R.id.eula_submit_bar);
        submitBar.setPositiveTitle(R.string.rsb_agree);
        submitBar.setNegativeTitle(R.string.rsb_disagree);
        submitBar.setPositiveAction(v -> {
            StepResult<Boolean> agreed = new StepResult<>(step);
            agreed.setResult(true);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, agreed);
        });
        submitBar.setNegativeAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null));
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
