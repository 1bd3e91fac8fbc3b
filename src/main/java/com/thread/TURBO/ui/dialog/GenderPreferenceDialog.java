/*
 * Asks for a free-text gender and writes the answer into an EditText owned by the caller. onCreate
 * binds the input, its layout and three buttons. The Done button, or the keyboard's Enter or Done
 * action, goes through submitGender, which either shows an error on empty input or copies the text
 * and dismisses. The cancel icon and the not-say button both write the localized "other" string
 * and dismiss.
 */
package com.thread.TURBO.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sydalio.android.Sydalio;
import com.google.android.material.textfield.TextInputLayout;
import com.thread.TURBO.R;

import org.talberia.backbone.utils.TextUtils;

public class GenderPreferenceDialog extends Dialog {
    @BindView(R.id.gender_input_layout)
    TextInputLayout mTextInputLayout;

    @BindView(R.id.et_gender_pre)
    EditText mEtGender;

    private Context context;

    private EditText editText;

    public GenderPreferenceDialog(Context context, EditText editText) {
        super(context);
        this.context = context;
        this.editText = editText;
    }

    private TextView.OnEditorActionListener editorActionListener = (view, actionId, event) ->
            onEditorAction(view, actionId, event);

    /**
     * Any Enter key event, whatever its action, or the IME Done action submits. Returning false
     * leaves the event unconsumed, so the default handling still runs.
     */
    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if ((event != null &&  event.getKeyCode()== KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
            submitGender();
        }
        return false;
    }

    private void submitGender() {
        if (TextUtils.isEmpty(mEtGender.getText())) {
            mTextInputLayout.setError(Sydalio.getString(context, R.string.please_enter_gender));
        } else {
            Sydalio.setText(editText, mEtGender.getText().toString());
            dismiss();
        }
    }

    @OnClick({R.id.iv_cancel, R.id.bt_done, R.id.bt_not_say})
    public void onClick(View v) {
        switch (v.getId()){
            // Falls through, so closing with the cancel icon also sets the field to the "other"
            // string instead of leaving it as it was.
            case R.id.iv_cancel:
            case R.id.bt_not_say:
                Sydalio.setText(editText, Sydalio.getString(context, R.string.other));
                dismiss();
                break;
            case R.id.bt_done:
                submitGender();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_other_gender, null);
        setContentView(view);
        // Binding must come before the listener is attached, since mEtGender is null until
        // ButterKnife fills it.
        ButterKnife.bind(this, view);
        mEtGender.setOnEditorActionListener(editorActionListener);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = getWindow();
        if (window != null) {
            // Copying the current attributes first keeps the other window settings; only width and
            // height are overridden to fill the screen.
            layoutParams.copyFrom(window.getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
    }
}
