package org.talberia.backbone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;
import org.talberia.backbone.StorageAccess;
import org.talberia.backbone.StorageAccessListener;
import org.talberia.backbone.ui.views.PinCodeLayout;

/**
 * Base of the app's screens that show participant data. Each time it comes to the front it asks
 * StorageAccess whether the data is unlocked: onDataReady when it is, onDataAuth when the
 * passcode must be entered (after the auto-lock time), which covers the screen with PinCodeLayout
 * until the right passcode is typed. Subclasses override the three hooks.
 */
public class PinCodeActivity extends AppCompatActivity implements StorageAccessListener
{
    private static final String FORGOT_PASSCODE_SCREEN = "com.thread.TURBO.login.PasscodeAttemptFinish";

    /**
     * Language culture of the content shown ("en", "es-MX", ...).
     */
    public static String module_language = "en";

    /**
     * When set, question bodies are shown read-only.
     */
    public static boolean isDisableQuestion;

    private PinCodeLayout pinCodeLayout;

    @Override
    protected void onResume()
    {
        super.onResume();
        StorageAccess.getInstance().register(this);
        requestStorageAccess();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StorageAccess.getInstance().unregister(this);
        if (pinCodeLayout != null)
        {
            // Still locked: leaving now must not count as use, or coming back would unlock.
            hideKeyboard(pinCodeLayout);
        }
        else
        {
            StorageAccess.getInstance().logAccessTime();
        }
    }

    /**
     * Asks StorageAccess, which answers through onDataReady or onDataAuth.
     */
    protected void requestStorageAccess()
    {
        StorageAccess.getInstance().requestStorageAccess(this);
    }

    /**
     * The data is unlocked: removes the passcode screen if it is shown.
     */
    @Override
    public void onDataReady()
    {
        removePinCodeLayout();
    }

    /**
     * The data could not be unlocked. Nothing by default.
     */
    @Override
    public void onDataFailed()
    {
    }

    /**
     * Covers the screen with the passcode entry; the right passcode unlocks the data and leads to
     * onDataReady, a wrong one shows an error and clears the field.
     */
    @Override
    public void onDataAuth()
    {
        if (pinCodeLayout != null)
        {
            return;
        }
        // No more storage answers while the passcode is asked; they come again once it is right.
        StorageAccess.getInstance().unregister(this);

        pinCodeLayout = new PinCodeLayout(this);
        pinCodeLayout.setBackgroundColor(Color.WHITE);
        final int pinLength = StorageAccess.getInstance().getPinCodeConfig().getPinLength();
        final EditText pinCode = (EditText) pinCodeLayout.findViewById(R.id.pincode);
        final TextView summary = (TextView) pinCodeLayout.findViewById(R.id.text);

        pinCode.addTextChangedListener(new TextWatcher()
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
            public void afterTextChanged(Editable editable)
            {
                if (editable.length() != pinLength)
                {
                    return;
                }
                String pin = editable.toString();
                try
                {
                    StorageAccess.getInstance().authenticate(PinCodeActivity.this, pin);
                }
                catch (RuntimeException wrongPin)
                {
                    if (summary != null)
                    {
                        Sydalio.setText(summary, R.string.rsb_pincode_enter_error);
                        summary.setTextColor(getResources().getColor(R.color.rsb_error));
                    }
                    editable.clear();
                    return;
                }
                hideKeyboard(pinCode);
                StorageAccess.getInstance().register(PinCodeActivity.this);
                requestStorageAccess();
            }
        });

        TextView forgotPasscode = pinCodeLayout.getForgotPasscodeButton();
        if (forgotPasscode != null)
        {
            forgotPasscode.setOnClickListener(v -> startActivity(new Intent().setClassName(this, FORGOT_PASSCODE_SCREEN)));
        }

        addContentView(pinCodeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void removePinCodeLayout()
    {
        if (pinCodeLayout != null)
        {
            hideKeyboard(pinCodeLayout);
            ((ViewGroup) pinCodeLayout.getParent()).removeView(pinCodeLayout);
            pinCodeLayout = null;
        }
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
