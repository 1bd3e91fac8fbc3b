/*
 * A submission footer with next and skip buttons, an optional checkbox, a response field, an
 * instruction box and three dividers, each shown or hidden by the caller. Two inputs drive whether
 * the next button is enabled: the text watcher enables it when the trimmed response is non-empty,
 * and the checkbox click handler enables it when the box is checked. Both go through
 * setNextActionViewEnabled, so whichever event fired last decides the state. The disabled alpha is
 * shared with the skip button and is read only when either button's enabled state is set.
 */
package com.thread.widget;

import com.jakewharton.rxbinding.view.RxView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import java.util.concurrent.TimeUnit;

import org.talberia.backbone.utils.TextUtils;

import rx.functions.Action1;

public class DocumentSubmitBar extends LinearLayout {

    /**
     * Alpha used for a disabled button. Changing it does not repaint a button that is already
     * disabled; it takes effect at the next enable call.
     */
    private float disabledOpacity = 0.40F;

    private final AppCompatButton nextButton;

    private final AppCompatCheckBox checkBox;

    private final AppCompatButton skipButton;

    private final AppCompatTextView textLabel;

    private final AppCompatEditText responseEdit;

    private final TextInputLayout inputLayout;

    private final TextInputLayout instructionLayout;

    private final View divider;

    private final View instructionDivider;

    private final View topDivider;

    private final TextInputLayout labelLayout;

    private final AppCompatTextView instructionText;

    public DocumentSubmitBar(Context context) {
        this(context, (AttributeSet) null);
    }

    public void setNextActionViewEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        // For example, with the default, a disabled button is drawn at alpha 0.40 and an enabled
        // one at 1.
        nextButton.setAlpha(enabled ? 1f : disabledOpacity);
    }

    public void hideInstructionDivider() {
        instructionDivider.setVisibility(View.GONE);
    }

    public void hideDivider() {
        divider.setVisibility(View.GONE);
    }

    public void hideTopDivider() {
        topDivider.setVisibility(View.GONE);
    }

    public String getInputResponse() {
        // Leading and trailing whitespace is removed, matching the check the text watcher uses.
        return responseEdit.getText().toString().trim();
    }

    public View getNextActionView() {
        return nextButton;
    }

    public View getSkipActionView() {
        return skipButton;
    }

    public void setCheckBoxAction(Action1<Void> action) {
        // RxView.clicks observes through the view's single click listener, so this subscription
        // takes the place of onCheckBoxClicked set in the constructor. throttleFirst passes the
        // first click and drops further clicks for the next 500 ms.
        RxView.clicks(checkBox)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(action);
    }

    public void setCheckBoxGone() {
        checkBox.setVisibility(GONE);
    }

    public void setCheckBoxLabel(String label) {
        Sydalio.setText(checkBox,label);
    }

    public void setCheckBoxVisible(boolean isChecked) {
        // setChecked does not fire the click listener, so this call leaves the next button's
        // enabled state as it was.
        checkBox.setChecked(isChecked);
        checkBox.setVisibility(VISIBLE);
    }

    public void setDisabledOpacity(float f) {
        this.disabledOpacity = f;
    }

    public void setEditBoxGone() {
        inputLayout.setVisibility(GONE);
        labelLayout.setVisibility(GONE);
        instructionLayout.setVisibility(GONE);
    }

    /**
     * A null input clears the field. The instruction box is not shown here, although
     * setEditBoxGone hides it; use setInstructionBox for that.
     */
    public void setEditBoxVisible(@Nullable String inputText) {
        if (inputText != null) {
            Sydalio.setText(responseEdit,inputText);
        } else {
            Sydalio.setText(responseEdit,"");
        }

        inputLayout.setVisibility(VISIBLE);
        labelLayout.setVisibility(VISIBLE);
    }

    public void setInstruction(String instruction) {
        Sydalio.setText(instructionText,instruction);
    }

    public void setInstructionBox() {
        instructionLayout.setVisibility(VISIBLE);

    }

    public void setNextButtonAction(Action1<Void> action) {
        RxView.clicks(nextButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(action);
    }

    public void setNextButtonTitle(int resId) {
        setNextButtonTitle(Sydalio.getString(getResources(), resId));
    }

    public void setNextButtonTitle(String title){
        Sydalio.setText(nextButton,title);

    }

    public void setNextButtonVisible() {
        nextButton.setVisibility(VISIBLE);
    }

    public void setSkipAction(Action1<Void> action) {
        RxView.clicks(skipButton).subscribe(action);
    }

    public void setSkipActionViewEnabled(boolean enabled) {
        skipButton.setEnabled(enabled);
        skipButton.setAlpha(enabled ? 1f : disabledOpacity);
    }

    /**
     * resourceText is passed to setTextColor, so it must be a colour value, not a resource id.
     */
    public void setSkipButtonBackground(Drawable resource, int resourceText) {
        skipButton.setBackgroundDrawable(resource);
        skipButton.setTextColor(resourceText);
    }

    /**
     * Same effect as setSkipButtonVisibilityGone: the view is removed from layout, not only made
     * invisible.
     */
    public void setSkipButtonInVisible() {
        skipButton.setVisibility(GONE);
    }

    public void setSkipButtonVisibilityGone() {
        skipButton.setVisibility(GONE);
    }

    public void setSkipButtonVisible() {
        skipButton.setVisibility(VISIBLE);
    }


    public void setSkipTitle(int resId) {
        setSkipTitle(Sydalio.getString(getResources(), resId));
    }
    public void setSkipTitle(String title) {
        Sydalio.setText(skipButton,title);

    }

    /**
     * Sets the next button's text directly, without going through Sydalio.
     */
    public void setText(String text) { nextButton.setText(text);}

    public void setTextLabel(String label) { Sydalio.setText(textLabel,label); }


    public DocumentSubmitBar(Context context, AttributeSet attrs) {
        // A defStyle of 0 means no theme attribute supplies default values.
        this(context, attrs, 0);
    }

    public DocumentSubmitBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.rsb_view_document_submitbar, this, true);

        nextButton = findViewById(R.id.nextBtn);
        skipButton = findViewById(R.id.skipBtn);

        checkBox = findViewById(R.id.checkbox_option);

        textLabel = findViewById(R.id.text_label);

        responseEdit = findViewById(R.id.text_response);
        inputLayout = findViewById(R.id.input_layout_input);
        labelLayout = findViewById(R.id.input_layout_label);
        instructionLayout = findViewById(R.id.instruction_input);
        instructionText = findViewById(R.id.instruction_text);

        divider = findViewById(R.id.divider_view);

        instructionDivider = findViewById(R.id.divider_view_instruction);
        topDivider = findViewById(R.id.topDivider);

        // The textWatcher field initializer runs right after super() returns, before this
        // constructor body, so the watcher is already set here.
        responseEdit.addTextChangedListener(textWatcher);

        // The checkbox reaches setNextActionViewEnabled through this listener, not through the
        // response field.
        checkBox.setOnClickListener(this::onCheckBoxClicked);

        setFilterTouchesWhenObscured(true);
    }

    TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {


            // The text is trimmed before the test, so a response of only spaces counts as empty
            // and disables the next button.
            if (!TextUtils.isEmpty(responseEdit.getText().toString().trim())) {
                DocumentSubmitBar.this.setNextActionViewEnabled(true);
            } else {
                DocumentSubmitBar.this.setNextActionViewEnabled(false);
            }

        }
    };

    private void onCheckBoxClicked(View view) {

        // Overrides whatever the text watcher last set.
        if (checkBox.isChecked()) {
            DocumentSubmitBar.this.setNextActionViewEnabled(true);
        } else {
            DocumentSubmitBar.this.setNextActionViewEnabled(false);
        }
    }

}
