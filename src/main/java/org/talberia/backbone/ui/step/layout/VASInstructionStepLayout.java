package org.talberia.backbone.ui.step.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.step.VASInstructionStep;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.ui.views.LocalWebView;
import org.talberia.backbone.utils.TextUtils;

public class VASInstructionStepLayout extends FixedSubmitBarLayout {

    protected VASInstructionStep    instructionStep;
    protected LocalWebView          titleTextView;
    protected StepCallbacks         callbacks;
    protected Step                  step;
    /**
     * Stays null until initialize runs.
     */
    private   StepResult<Object> stepResult;


    public VASInstructionStepLayout(Context context) {
        super(context);
    }

    public VASInstructionStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VASInstructionStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public VASInstructionStepLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // FixedSubmitBarLayout Overrides
    @Override
    public int getContentResourceId() {
        return R.layout.rsb_step_layout_instruction_vas;
    }

    @Override
    public boolean isBackEventConsumed() {
        // -1: save and go to the previous step
        callbacks.onSaveStep(-1, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // If the result is null, intialize a default one
        stepResult = (result == null) ? new StepResult<>(step) : (StepResult<Object>) result;
        validateAndSetStep(step);
        initializeStep();
    }

    @Override
    public View getLayout() {
        return this;
    }

    protected void validateAndSetStep(Step step) {
        // A null step also fails this instanceof check and throws, so step is never null once
        // initialize returns.
        if (!(step instanceof VASInstructionStep)) {
            throw new IllegalStateException("InstructionStepLayout only works with InstructionStep");
        }
        this.instructionStep = (VASInstructionStep) step;

        this.step = step;
    }

    private void initializeStep() {

        // The views are looked up again on every initialize call.
        titleTextView = (LocalWebView) findViewById(R.id.rsb_intruction_title);
        TextView copyrightText = (TextView) findViewById(R.id.rsb_copyright_text);
        TextView descriptionText = (TextView) findViewById(R.id.rsb_vas_description);

        if (step != null) {
            String title = step.getText();
            if (!TextUtils.isEmpty(instructionStep.getCopyrightText()))
            {
                copyrightText.setVisibility(View.VISIBLE);
                Sydalio.setText(copyrightText, Html.fromHtml(instructionStep.getCopyrightText()));
            }

            if (!TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(VISIBLE);
                // List item tags are dropped first, then the remaining title markup is loaded as
                // HTML as it is.
                String data = removeTags(title);
                // Both the base URL and the history URL are empty, and the markup is passed as
                // UTF-8 HTML.
                titleTextView.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
            }

            if (!TextUtils.isEmpty(instructionStep.getDescription())) {
                descriptionText.setVisibility(View.VISIBLE);
                Sydalio.setText(descriptionText, instructionStep.getDescription());
            }

            submitBar.setVisibility(View.VISIBLE);
            submitBar.setPositiveTitle(R.string.rsb_next);
            submitBar.setPositiveAction((v) -> onComplete());

            View cancelButton = submitBar.getNegativeActionView();
            // Hiding the negative action leaves next as the only way forward on this screen.
            cancelButton.setVisibility(View.GONE);
        }

    }

    private String removeTags(String title) {
        // Only exact lowercase tags without attributes are removed; for example,
        // "<ul><li>A</li></ul>" becomes "<ul>A</ul>", while "<LI>" or "<li class=x>" stays.
        return title.replaceAll("<li>","").replaceAll("</li>","");
    }

    protected void onComplete() {
        // The step records completion without any answer value before it is saved.
        stepResult.setResult(null);
        // 1: save and go to the next step
        callbacks.onSaveStep(1, step, null);
    }
}
