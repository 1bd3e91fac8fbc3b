/*
 * A yes/no question step built on a DocumentSubmitBar. Yes is the next button and saves forward
 * with the result given to initialize. No is the skip button and opens a dialog whose only OK
 * button saves that same result backwards. Back saves backwards with a null result and reports the
 * event as not consumed.
 */
package com.thread.TURBO.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.widget.DocumentSubmitBar;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class InvitationYesNoStepLayout extends RelativeLayout implements StepLayout
{

    private Context       context;
    private Step step;
    private StepCallbacks callbacks;
    private StepResult stepResult;

    public InvitationYesNoStepLayout(Context context)
    {
        super(context);
        this.context=context;
    }

    public InvitationYesNoStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
    }

    public InvitationYesNoStepLayout(Context context,
            AttributeSet attrs,
            int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    @Override public View getLayout()
    {
        return this;
    }

    /**
     * The lint suppression covers the non-compat getDrawable call used for the skip button
     * background.
     */
    @SuppressLint("UseCompatLoadingForDrawables") @Override
    public void initialize(Step step, StepResult stepResult)
    {
        this.step = step;
        this.stepResult = stepResult;
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_invitation, this, true);
        DocumentSubmitBar submitBar = (DocumentSubmitBar) findViewById(R.id.invitationSubmitBar);
        submitBar.hideDivider();
        submitBar.hideTopDivider();
        submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.yes));
        submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.no));
        submitBar.setNextButtonVisible();
        submitBar.setSkipButtonVisible();
        // Both actions are enabled from the start, so either answer can be chosen at once.
        submitBar.setNextActionViewEnabled(true);
        submitBar.setSkipActionViewEnabled(true);
        // The No button gets the active next-button drawable and white text, so it is styled like
        // the Yes button.
        submitBar.setSkipButtonBackground(getResources().getDrawable(R.drawable.document_next_button_active),
                getResources().getColor(R.color.white));
        submitBar.getNextActionView().setOnClickListener(this::onNextClicked);
        // The lambda captures the initialize arguments, which are the same objects stored in the
        // fields above.
        submitBar.getSkipActionView().setOnClickListener(view -> showSkipDialog(step, stepResult, view));
        setFilterTouchesWhenObscured(true);

    }

    private void onNextClicked(View view)
    {
        saveAndProceed();
    }
    /**
     * The dialog has only an OK button. Closing it any other way leaves the step on screen.
     */
    private void showSkipDialog(Step step, StepResult stepResult, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Sydalio.setMessage(builder,
                Sydalio.getString(getResources(), R.string.no_study_code));
        Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok),
                (dialog, which) -> onSkipConfirmed(step, stepResult, dialog, which));
        AlertDialog helpDialog = builder.create();
        helpDialog.show();

    }

    /**
     * Goes backwards but keeps the result, unlike the null result sent on back.
     */
    private void onSkipConfirmed(Step step, StepResult result, DialogInterface ignorePositive, int which) {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);

    }
    @Override public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    /**
     * Protected so subclasses can reuse or override the forward save that Yes triggers.
     */
    protected void saveAndProceed()
    {
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
    }

}
