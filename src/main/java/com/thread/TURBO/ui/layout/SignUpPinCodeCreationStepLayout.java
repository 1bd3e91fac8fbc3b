/*
 * Runs passcode entry as a small state machine. initialize reads the starting state from the
 * step's ordinal and attaches a watcher to the inherited edit field. Each time the field reaches
 * the configured length, onPinEntered moves the state and writes into the shared StepResult, then
 * updateText sets the title for the new state and the field is cleared. Only a matching
 * confirmation ends the step and hands the result on through the callbacks, while back reports a
 * previous action with no result. setCallbacks must be called before any full-length entry or back
 * press, since both of them use callbacks.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.PinCodeLayout;

/**
 * Passcode entry for a PassCodeCreationStep. The passcode is typed, then typed again to confirm;
 * a mismatch starts over. In the CHANGE state the current passcode comes first. A full-length
 * entry is taken at once; the confirmed passcode becomes the step result.
 */
public class SignUpPinCodeCreationStepLayout extends PinCodeLayout implements StepLayout
{
    /**
     * Where the entry stands: the current passcode, a new one, its confirmation, or a new one again
     * after a mismatch.
     */
    public enum State
    {
        CHANGE, CREATE, CONFIRM, RETRY
    }

    private StepCallbacks callbacks;
    private PassCodeCreationStep step;
    private StepResult<String> result;
    /**
     * Starts from the step's ordinal and changes only in onPinEntered.
     */
    private State state;
    /**
     * Passcode typed in CREATE or RETRY, compared with the next entry in CONFIRM; each new first
     * entry replaces it.
     */
    private String firstEntry;

    public SignUpPinCodeCreationStepLayout(Context context)
    {
        super(context);
    }

    public SignUpPinCodeCreationStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SignUpPinCodeCreationStepLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(Step step, StepResult result)
    {
        this.step = (PassCodeCreationStep) step;
        // Reusing an earlier result keeps values already stored in it, such as the old passcode;
        // otherwise a new result bound to this step is made.
        this.result = result == null ? new StepResult<>(step) : result;
        // The step stores the state as an ordinal of State, so it must be 0 to 3; for example,
        // ordinal 1 starts in CREATE, and anything outside that range throws
        // ArrayIndexOutOfBoundsException.
        this.state = State.values()[this.step.getStateOrdinal()];
        updateText();
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Fires only when the text length equals the configured length exactly; with a
                // length of 4 it acts on the fourth digit, and the later clear to length 0 is
                // ignored here.
                if (s.length() == config.getPinLength()) {
                    onPinEntered(s.toString());
                }
            }
        });
    }

    private void onPinEntered(String pin)
    {
        switch (state) {
            case CHANGE:
                // The current passcode is only kept here; the caller checks it when it changes
                // the passcode.
                result.setResultForIdentifier("PassCodeCreationStep.oldPin", pin);
                state = State.CREATE;
                break;
            case CREATE:
            case RETRY:
                firstEntry = pin;
                state = State.CONFIRM;
                break;
            case CONFIRM:
                // On a match the method returns before the field is cleared, so the title and the
                // typed digits stay while the step moves on.
                if (pin.equals(firstEntry)) {
                    result.setResult(pin);
                    // Hides the soft keyboard through the inherited input manager before the step
                    // is left.
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
                    return;
                }
                // firstEntry is kept for now, but the next full entry in RETRY overwrites it.
                state = State.RETRY;
                break;
        }
        // The title is changed first; clearing the field then fires afterTextChanged with length
        // 0, which does nothing.
        updateText();
        editText.setText("");
    }

    private void updateText()
    {
        switch (state) {
            case CHANGE:
                Sydalio.setText(title, R.string.passcode_enter_current);
                break;
            case CREATE:
                // The same CREATE state prompts for a new passcode in change mode and for a first
                // passcode otherwise.
                Sydalio.setText(title, step.isChangeMode() ? R.string.passcode_enter_new : R.string.passcode_create);
                break;
            case CONFIRM:
                Sydalio.setText(title, R.string.passcode_confirm);
                break;
            case RETRY:
                Sydalio.setText(title, R.string.passcode_mismatch_retry);
                break;
        }
    }

    @Override
    public View getLayout()
    {
        return this;
    }

    @Override
    public boolean isBackEventConsumed()
    {
        // Going back saves no result, and false reports the back event as not consumed.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
