/*
 * Inflates the PIN entry screen into this layout and sets up its text field from the stored
 * PinCodeConfig. The field's input type, hint and maximum length all follow the configured PIN
 * type and length. Callers get the forgot-passcode view through its getter and switch the progress
 * view with showProgress.
 */
package org.talberia.backbone.ui.views;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;

import java.util.Arrays;

import org.talberia.backbone.R;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.storage.file.PinCodeConfig;
import org.talberia.backbone.utils.ViewUtils;

public class PinCodeLayout extends RelativeLayout
{
    protected PinCodeConfig config;

    protected TextView title;
    protected TextView accountlocked;
    protected TextView summary;
    protected EditText editText;
    protected ImageView imgvew;
    protected TextView forgotPasscodeButton;

    protected View progress;

    protected InputMethodManager imm;

    public TextView getForgotPasscodeButton() {
        return forgotPasscodeButton;
    }

    public PinCodeLayout(Context context)
    {
        super(context);
        init();
    }

    /**
     * Runs from every constructor, so the PIN config must already be available from StorageAccess
     * when the view is built.
     */
    protected void init()
    {
        config = StorageAccess.getInstance().getPinCodeConfig();
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.rsb_step_layout_pincode, this, true);
        title = (TextView) findViewById(R.id.title);
        imgvew = (ImageView) findViewById(R.id.imgvew);
        accountlocked = (TextView) findViewById(R.id.account_locked);
        Sydalio.setText(title, R.string.passcode_prompt_message);
        Sydalio.setText(accountlocked,R.string.rsb_account_locked);
        resetSummaryText();

        editText = (EditText) findViewById(R.id.pincode);
        editText.requestFocus();

        PinCodeConfig.Type pinCodeType = config.getPinType();
        // The type's input type is ORed with its variation for false to form the field's final
        // input type.
        int inputtype = pinCodeType.getInputType();
        int variation = pinCodeType.getVisibleVariationType(false);
        editText.setInputType(inputtype | variation);

        // One placeholder character per PIN digit, so the hint shows the expected length, e.g.
        // four characters for a four-digit PIN.
        char[] nothingsPlz = new char[config.getPinLength()];
        Arrays.fill(nothingsPlz, '\u25E6');
        Sydalio.setHint(editText,new String(nothingsPlz));

        // Appends a length limit equal to the PIN length, then the type's own filter, after any
        // filters the field already has.
        editText.setFilters(ViewUtils.addFilter(ViewUtils.addFilter(editText.getFilters(),
                new InputFilter.LengthFilter(config.getPinLength())),
                config.getPinType().getInputFilter()));

        progress = findViewById(R.id.progress);

        forgotPasscodeButton = (TextView) findViewById(R.id.rsb_forgot_passcode_button);

        this.setFilterTouchesWhenObscured(true);
    }

    public void resetSummaryText()
    {
        // Only looks the summary view up again; its text is left unchanged.
        summary = (TextView) findViewById(R.id.text);
    }

    public void showProgress(boolean show)
    {
        // Uses GONE rather than INVISIBLE, so a hidden progress view takes up no space.
        progress.setVisibility(show ? VISIBLE : GONE);
    }

    public PinCodeLayout(Context context, AttributeSet set)
    {
        super(context, set);
        init();
    }

    public PinCodeLayout(Context context, AttributeSet set, int i)
    {
        super(context, set, i);
        init();
    }
}
