/*
 * Shows the consent's signature page and turns the drawn signature into the step's result.
 * initialize fills the title and text, wires the SignatureView callbacks so that Next is enabled
 * only after a stroke, and hides the negative button. onNext stores the signature as a Base64 PNG
 * under KEY_SIGNATURE. When the resource provider reports several consents, it also appends a
 * record to a static list of signed consents and saves that whole list through the API client. It
 * then stores the signing date and hands the result to the step callbacks.
 */
package org.talberia.backbone.ui.step.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.bridge.body.ConsentDisclaimerBody;
import com.thread.TURBO.bridge.body.MultiConsentBody;
import com.thread.TURBO.ui.layout.ConsentSignatureStep;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.talberia.backbone.R;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.SignatureCallbacks;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.views.FixedSubmitBarLayout;
import org.talberia.backbone.ui.views.SignatureView;
import org.talberia.backbone.utils.TextUtils;

import app.study3.StudyDataProvider;

/**
 * The consent's signature page: the participant signs on a pad; Next (enabled once signed) saves
 * the signature as a Base64 PNG with the date in the consent's format.
 */
public class ConsentSignatureStepLayout extends FixedSubmitBarLayout
{
    /**
     * These are the keys under which the one StepResult<String> holds the encoded signature and
     * the formatted signing date.
     */
    public static final String KEY_SIGNATURE      = "ConsentSignatureStep.Signature";
    public static final String KEY_SIGNATURE_DATE = "ConsentSignatureStep.Signature.Date";

    private ConsentSignatureStep step;
    private StepResult<String>   result;
    private StepCallbacks        callbacks;
    private SignatureView        signatureView;

    public ConsentSignatureStepLayout(Context context)
    {
        super(context);
    }

    public ConsentSignatureStepLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public int getContentResourceId()
    {
        return R.layout.rsb_step_layout_consent_signature;
    }

    @Override
    public void initialize(Step step, StepResult result)
    {
        this.step = (ConsentSignatureStep) step;
        // With no earlier result a fresh one is made, so onNext can always write into it.
        this.result = result == null ? new StepResult<>(step) : result;

        TextView title = (TextView) findViewById(R.id.rsb_consent_signature_title);
        TextView text = (TextView) findViewById(R.id.rsb_consent_signature_text);
        // A nonzero getStepTitle value is shown in place of getTitle.
        if (step.getStepTitle() != 0)
        {
            Sydalio.setText(title, step.getStepTitle());
        }
        else
        {
            Sydalio.setText(title, step.getTitle());
        }
        Sydalio.setText(text, step.getText());

        signatureView = (SignatureView) findViewById(R.id.rsb_signature_view);
        signatureView.setCallbacks(new SignatureCallbacks()
        {
            @Override
            public void onSignatureStarted()
            {
                // Next follows the pad: the first stroke enables it and clearing disables it
                // again.
                submitBar.setPositiveActionViewEnabled(true);
            }

            @Override
            public void onSignatureCleared()
            {
                submitBar.setPositiveActionViewEnabled(false);
            }
        });
        findViewById(R.id.rsb_signature_clear).setOnClickListener(v -> signatureView.clearSignature());

        submitBar.setPositiveTitle(R.string.rsb_next);
        // Next starts disabled and waits for the pad to report its first stroke.
        submitBar.setPositiveActionViewEnabled(false);
        submitBar.setPositiveAction(v -> onNext());
        submitBar.getNegativeActionView().setVisibility(View.GONE);
    }

    private void onNext()
    {
        Bitmap bitmap = signatureView.createSignatureBitmap();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 does not change the output. NO_WRAP keeps the
        // Base64 text on one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        result.setResultForIdentifier(KEY_SIGNATURE, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        if (MainApp.storageComponents.getResourceProvider().hasMultipleConsents(getContext()))
        {
            // The value just stored is read back and used as the signature text of the consent
            // record.
            recordSignedConsent(result.getResultForIdentifier(KEY_SIGNATURE).toString());
        }

        // When the step gives no format, yyyy-MM-dd is used, which gives a four-digit year, a
        // two-digit month and a two-digit day joined by hyphens. The default locale formats the
        // digits.
        String format = TextUtils.isEmpty(step.getSignatureDateFormat()) ? "yyyy-MM-dd" : step.getSignatureDateFormat();
        result.setResultForIdentifier(KEY_SIGNATURE_DATE, new SimpleDateFormat(format, Locale.getDefault()).format(new Date()));
        // This sends the filled result forward, so setCallbacks must have been called before Next
        // is pressed.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    /**
     * The signed consent joins the ones kept for this sign-up (the cohort's, or DataVant's): the
     * consent form's names, the signature and the disclaimers agreed on the review step.
     */
    @SuppressWarnings("unchecked")
    private void recordSignedConsent(String signature)
    {
        // The context must be a ViewTaskActivity, whose task result holds the answers of the
        // earlier steps.
        TaskResult taskResult = ((ViewTaskActivity) getContext()).getTaskResult();
        StepResult form = taskResult.getStepResult("ID_FORM");
        // Without the ID_FORM step, both names are empty strings.
        String firstName = form != null ? String.valueOf(form.getResultForIdentifier("FirstName")) : "";
        String lastName = form != null ? String.valueOf(form.getResultForIdentifier("LastName")) : "";
        StepResult review = taskResult.getStepResult("consent_review_doc");
        List<ConsentDisclaimerBody> disclaimers = null;
        // Disclaimers are collected only when the review step stored a DISCLAIMER map and this
        // step lists associated disclaimers; otherwise the record carries null. Each listed
        // disclaimer is looked up by id in the agreed map, in the step's order. With two listed
        // ids the list holds two entries, and an entry is null when its id is not in the map.
        if (review != null && review.getResults().get("DISCLAIMER") != null && step.getAssociatedConsentDisclaimer() != null)
        {
            Map<String, ConsentDisclaimerBody> agreed = (Map<String, ConsentDisclaimerBody>) review.getResults().get("DISCLAIMER");
            disclaimers = new ArrayList<>();
            for (ConsentDisclaimerData disclaimer : step.getAssociatedConsentDisclaimer())
            {
                disclaimers.add(agreed.get(disclaimer.getDisclaimerID()));
            }
        }
        StudyDataProvider provider = MainApp.storageComponents.getApiClient();
        AssociatedConsent consent = provider.getAssociatedConsent();
        MultiConsentBody.Consents signed = new MultiConsentBody.Consents(firstName, lastName, signature, consent.consentName, consent.consentId, disclaimers);
        // The record joins one of two static lists on MultiConsentBody, and the whole list so far
        // is saved. Each signing in the same process therefore resends every earlier record of
        // that list.
        if (step.isConsentForDataVant())
        {
            MultiConsentBody.datavantConsents.add(signed);
            provider.saveDataVantConsent(new MultiConsentBody(provider.getStudyId(), provider.getStudyName(), MultiConsentBody.datavantConsents));
        }
        else
        {
            MultiConsentBody.allConsents.add(signed);
            provider.saveMultiConsent(new MultiConsentBody(provider.getStudyId(), provider.getStudyName(), MultiConsentBody.allConsents));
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
        // Going back passes no result, so nothing drawn here is handed on. Returning false tells
        // the caller that the layout did not handle the event itself.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks)
    {
        this.callbacks = callbacks;
    }
}
