/*
 * Shows a WongBakerStep's title and text, then one tappable face per entry in the wong_baker_faces
 * string array, and keeps the tapped face's value as the step's Integer result. choose() marks
 * only the tapped face as selected and enables Next. Next saves the result forward; Skip, offered
 * only when the step is optional, clears the result first; Back saves the result backward.
 * initialize must run before any tap, because it sets the faces container and the result that
 * choose() uses.
 */
package com.thread.TURBO.ui.layout.wongbaker;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.utils.TextUtils;

/**
 * Screen of a WongBakerStep: the question over the six faces of the Wong-Baker pain scale; the
 * tapped face's number (0, 2, ... 10) is the answer, an Integer.
 */
public class WongBakerStepLayout extends FixedSubmitBarLayout {

    private WongBakerStep step;
    private StepResult<Integer> stepResult;
    private StepCallbacks callbacks;
    private LinearLayout faces;

    public WongBakerStepLayout(Context context) {
        super(context);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.layout_wong_baker;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (WongBakerStep) step;
        // A passed result is reused, so a face chosen earlier comes back selected; the cast treats
        // its value as an Integer.
        this.stepResult = result == null ? new StepResult<>(step) : (StepResult<Integer>) result;
        showText((TextView) findViewById(R.id.tv_wong_baker_title), step.getTitle());
        showText((TextView) findViewById(R.id.tv_wong_baker_text), step.getText());

        faces = (LinearLayout) findViewById(R.id.ll_wong_baker_faces);
        String[] labels = getResources().getStringArray(R.array.wong_baker_faces);
        for (int i = 0; i < labels.length; i++) {
            View face = LayoutInflater.from(getContext()).inflate(R.layout.item_wong_baker_face, faces, false);
            Sydalio.setText((TextView) face.findViewById(R.id.tv_wong_baker_face), labels[i]);
            // The value is twice the label's index, so the fourth label (i = 3) stores 6.
            int value = i * 2;
            // Comparing through equals avoids unboxing a null result, so no face is selected when
            // there is no answer yet.
            face.setSelected(Integer.valueOf(value).equals(stepResult.getResult()));
            face.setOnClickListener(v -> choose(v, value));
            faces.addView(face);
        }

        submitBar.setPositiveTitle(R.string.rsb_next);
        submitBar.setPositiveAction(v -> callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult));
        // Next starts enabled for an optional step or when an answer already exists; otherwise the
        // first tap enables it.
        submitBar.setPositiveActionViewEnabled(this.step.isOptional() || stepResult.getResult() != null);
        if (this.step.isOptional()) {
            submitBar.setNegativeTitle(R.string.rsb_step_skip);
            submitBar.setNegativeAction(v -> {
                // Skip clears any face chosen earlier, so the saved result carries no answer.
                stepResult.setResult(null);
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            });
        } else {
            submitBar.getNegativeActionView().setVisibility(View.GONE);
        }
    }

    private void choose(View face, int value) {
        // Every child's selected state is reset, so only the tapped face shows as selected.
        for (int i = 0; i < faces.getChildCount(); i++) faces.getChildAt(i).setSelected(faces.getChildAt(i) == face);
        stepResult.setResult(value);
        submitBar.setPositiveActionViewEnabled(true);
    }

    private void showText(TextView view, String text) {
        // An empty title or text hides its view instead of leaving a blank line.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            Sydalio.setText(view, step.isUseHtml() ? Html.fromHtml(text) : text);
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // Going back saves the current result, so a face chosen here is kept when the step
        // returns.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
