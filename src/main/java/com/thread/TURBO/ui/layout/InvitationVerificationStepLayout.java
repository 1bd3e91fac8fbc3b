/*
 * Shows the invitation details for the user to confirm or reject. initialize inflates the layout,
 * reads the invitation held by the resource manager and fills the views by step identifier: email
 * and names for "InvitationVerification", a formatted mobile number for
 * "InvitationVerificationOfPhone". The confirm button opens the consent or sign-up flow through
 * the hosting activity. The "not me" link opens a dialog whose OK saves the step backwards.
 * setCallbacks has to run before back or that OK, because both use callbacks without a null check.
 */
package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;
import android.content.DialogInterface;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.session.ResourceUtils;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.InvitationResponse;
import com.thread.TURBO.model.StudyModel;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.ActivityCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

public class InvitationVerificationStepLayout extends RelativeLayout
        implements StepLayout, View.OnClickListener
{

    /**
     * Kept so the "not me" dialog can be built from it.
     */
    private Context        context;
    private Step           step;
    private StepCallbacks  callbacks;
    /**
     * Only set in initialize when the hosting context implements ActivityCallback; otherwise it
     * stays null.
     */
    private ActivityCallback activityCallback;
    /**
     * The result given to initialize, sent back only when "not me" is confirmed.
     */
    private StepResult stepResult;

    public InvitationVerificationStepLayout(Context context)
    {
        super(context);
        this.context=context;
    }

    public InvitationVerificationStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context=context;
    }

    public InvitationVerificationStepLayout(Context context,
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

    @Override public void initialize(Step step, StepResult result)
    {

        this.step = step;
        this.stepResult = result;
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_verification, this, true);
        TextView title = (TextView) findViewById(R.id.nameTV);
        TextView valueTV = (TextView) findViewById(R.id.nameValueTV);
        TextView firstNameTV = (TextView) findViewById(R.id.fname);
        TextView lastNameTV = (TextView) findViewById(R.id.lname);
        RelativeLayout lname = (RelativeLayout) findViewById(R.id.userNameParent);
        // May be null; then the labels are set but no values are filled in.
        InvitationResponse resp = MainApp.appComponents.getResourceManager().getInvitation();
        if(getContext() instanceof ActivityCallback){
            this.activityCallback = (ActivityCallback) getContext();
        }

        Button correctBtn = (Button) findViewById(R.id.correctBtn);
        TextView notmeTV = (TextView) findViewById(R.id.notmeTV);
        correctBtn.setOnClickListener(this);
        notmeTV.setOnClickListener(this);
        // Touches are dropped while another window covers this view.
        setFilterTouchesWhenObscured(true);

        // Identifiers are matched exactly and case-sensitively. Any other identifier leaves the
        // views as inflated.
        if (step.getIdentifier().equals("InvitationVerification")) {
            lname.setVisibility(VISIBLE);
            Sydalio.setText(title, ResourceUtils.getFormattedString(R.string.label_email));
            if (resp != null) {
                Sydalio.setText(valueTV, resp.email);
                // Each name is only set when present; otherwise the layout's own text stays.
                if(resp.getParticipantMeta().firstName !=null){
                    Sydalio.setText(firstNameTV,   resp.getParticipantMeta().firstName);
                }
                if(resp.getParticipantMeta().lastName !=null){
                    Sydalio.setText(lastNameTV,   resp.getParticipantMeta().lastName);
                }
            }
        }else if (step.getIdentifier().equals("InvitationVerificationOfPhone")) {
            lname.setVisibility(GONE);
            Sydalio.setText(title, Sydalio.getString(getResources(), R.string.label_verification_phone_number));
            if (resp != null) {
                // Holds the invitation's country code, not the number.
                String mobileNumberOnly = resp.mobileCountryCode;
                // US phone numbers only
                if (mobileNumberOnly != null
                        && mobileNumberOnly.equalsIgnoreCase("+1")) {
                    String number = resp.mobile;
                    Sydalio.setText(valueTV, PhoneNumberUtils.formatNumber(number, "US"));

                } else {
                    // Reads the invitation again from the resource manager rather than resp and
                    // passes mobileIso3 as the country for formatting. When mobileIso3 is null,
                    // the raw mobile value is shown.
                    if (MainApp.appComponents.getResourceManager().getInvitation().mobileIso3 != null) {
                        String number = resp.mobile;
                        Sydalio.setText(valueTV, PhoneNumberUtils.formatNumber(number, MainApp.appComponents.getResourceManager().getInvitation().mobileIso3));
                    }else{
                        Sydalio.setText(valueTV,    resp.mobile);
                    }
                }
            }
        }

    }

    /**
     * Back saves backwards with a null result and returns false, reporting the event as not
     * consumed.
     */
    @Override public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.correctBtn) {
            // Consent is checked on the study model created from the about resource. With consent
            // enabled and several consents, the multiple-consent screen opens; in every other case
            // sign-up starts with 21473.
            if (((StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(getContext()))
                    .isConsentEnabled()) {
                if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents(getContext())) {
                    activityCallback.startMultipleConsentActivity();
                }
                else {
                    activityCallback.starSignUpActivity(21473);
                }
            }
            else {
                activityCallback.starSignUpActivity(21473);
            }
            // Logged on every confirm path, after the next screen has been requested.
            AppLogger.info(LogTags.STUDY, "Study code verified");
        } else if (id == R.id.notmeTV) {
            // The message is chosen by step identifier. Any other identifier gets a dialog with
            // only the OK and Cancel buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (step.getIdentifier().equals("InvitationVerification")) {
                Sydalio.setMessage(builder, Sydalio.getString(getResources(), R.string.label_hey_not_me));
            }else if(step.getIdentifier().equals("InvitationVerificationOfPhone")) {
                // The phone message string is parsed as HTML before display.
                Sydalio.setMessage(builder, Html.fromHtml(Sydalio.getString(getResources(), R.string.label_hey_not_my_number)));
            }
            Sydalio.setPositiveButton(builder, Sydalio.getString(getResources(), R.string.label_ok), this::onNotMeConfirmed);
            Sydalio.setNegativeButton(builder, Sydalio.getString(getResources(), R.string.label_cancel), InvitationVerificationStepLayout::onNotMeCancelled);
            AlertDialog helpDialog = builder.create();
            helpDialog.show();
        }
    }

    /**
     * Unlike back, this passes the stored stepResult rather than null.
     */
    private void onNotMeConfirmed(DialogInterface ignorePositive, int which) {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
    }

    /**
     * Cancel only closes the dialog, which AlertDialog does by itself; the step stays on screen.
     */
    private static void onNotMeCancelled(DialogInterface ignoreDialog, int ignoreWhich) {

    }

    @Override public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }

}
