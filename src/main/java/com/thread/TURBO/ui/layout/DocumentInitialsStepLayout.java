/*
 * Captures a signer's initials on a signature pad and stores them in the shared
 * ParticipantDocumentUploadModel, in the slot for the step's configured role. initialize must run
 * first, since setupViews reads the step and restores any earlier drawing for that role. Next
 * stays disabled until a drawing starts or is restored. Pressing it stores both a 100 by 100 PNG
 * as Base64 and the pad's saved state, then advances. Back discards the saved pad state for the
 * role, so returning shows an empty pad.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jakewharton.rxbinding.view.RxView;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.R;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.widget.DocumentSubmitBar;

import java.io.ByteArrayOutputStream;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.SignatureCallbacks;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.ui.views.SignatureView;

public class DocumentInitialsStepLayout extends LinearLayout implements StepLayout {
    private DocumentInitialsStep step;
    private TextView titleView;
    private TextView summaryView;
    private SignatureView signatureView;
    private DocumentSubmitBar submitBar;
    private StepResult<String> result;
    private StepCallbacks callbacks;

    public DocumentInitialsStepLayout(Context context) {
		super(context);
	}

    /**
     * Nulls only the restorable pad state for the role; the encoded image string is left until the
     * next Next overwrites it. Each role name maps to one slot, for example "caregiver" to
     * CareGiver0 and "observer1" to Observer1, and any other role changes nothing.
     * configuredDocumentRole must be non-null because equals is called on it.
     */
    private void clearConfiguredInitials() {
        ParticipantDocumentUploadModel uploadData = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");

        if(step.configuredDocumentRole.equals("participant")) {
            uploadData.getParticipantConfiguredInputs().initialImgData = null;
        }
        if(step.configuredDocumentRole.equals("caregiver")) {
            uploadData.getCareGiver0ConfiguredDocInputs().initialImgData = null;
        }
        if(step.configuredDocumentRole.equals("caregiver1")) {
            uploadData.getCareGiver1ConfiguredDocInputs().initialImgData = null;
        }
        if(step.configuredDocumentRole.equals("caregiver2")) {
            uploadData.getCareGiver2ConfiguredDocInputs().initialImgData = null;
        }
        if(step.configuredDocumentRole.equals("observer")) {
            uploadData.getObserver0ConfiguredDocInputs().initialImgData = null;
        }
        if(step.configuredDocumentRole.equals("observer1")) {
            uploadData.getObserver1ConfiguredDocInputs().initialImgData = null;
        }
        if(step.configuredDocumentRole.equals("observer2")) {
            uploadData.getObserver2ConfiguredDocInputs().initialImgData = null;
        }
    }

    /**
     * Order matters here. submitBar is found before restoreSignature runs, and Next is disabled
     * just before it, so a restored drawing's enable comes last and wins.
     */
    private void setupViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_document_initial_signature, this, true);
		AppCompatTextView clearView = findViewById(R.id.layout_consent_review_signature_clear);
		signatureView = findViewById(R.id.layout_consent_review_signature);
        titleView = findViewById(R.id.title);
        summaryView = findViewById(R.id.summary);

        Sydalio.setText(titleView, Sydalio.getString(getResources(), R.string.label_initials));
        Sydalio.setText(summaryView, Sydalio.getString(getResources(), R.string.label_initials_content));

        // The pad reports when drawing starts and when it is cleared, which keeps Next enabled
        // exactly while something is drawn. submitBar is read only when these fire, after it is
        // assigned below.
        signatureView.setCallbacks(new SignatureCallbacks() {
            @Override
            public void onSignatureStarted() {
                submitBar.setNextActionViewEnabled(true);
            }

            @Override
            public void onSignatureCleared() {
                submitBar.setNextActionViewEnabled(false);
            }
        });
		// Clicks on the clear label arrive as RxView events and reach clearSignature, which wipes
		// the pad and disables Next.
		RxView.clicks(clearView).subscribe(this::onSignatureCleared);

		submitBar = findViewById(R.id.submit_bar);
        submitBar.hideDivider();
		submitBar.setNextActionViewEnabled(false);
		restoreSignature();
		submitBar.getNextActionView().setOnClickListener(view -> onNextClicked(view));

		this.setFilterTouchesWhenObscured(true);
	}

	private void onSignatureCleared(Void aVoid) {
		clearSignature();
	}

    /**
     * Scales the pad bitmap to 100 by 100 without filtering, so a non-square pad is stretched or
     * squeezed to a square. PNG is lossless, so the quality argument 100 has no effect, and
     * Base64.DEFAULT wraps lines in the output string.
     */
    private String getBase64EncodedImage() {
        Bitmap bitmapImg = Bitmap.createScaledBitmap(signatureView.createSignatureBitmap(), 100, 100, false);
        String encoded64BitImage = null;
        if(bitmapImg!=null) {
            ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
            bitmapImg.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOS);
            encoded64BitImage = Base64.encodeToString(byteArrayOS.toByteArray(), Base64.DEFAULT);
        }
        return encoded64BitImage;
	}

	/**
	 * Writes two forms for the role: initialImageData, the Base64 PNG, and initialImgData, the
	 * pad's saved state that restoreSignature feeds back in. The image is encoded once before the
	 * role checks. With an unknown role nothing is stored, but the step still advances.
	 */
	private void onNextClicked(View view) {
        String encoded64BitImage = getBase64EncodedImage();
        ParticipantDocumentUploadModel uploadData = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");

        if(step.configuredDocumentRole.equals("participant")) {
            uploadData.getParticipantConfiguredInputs().initialImageData = encoded64BitImage;
            uploadData.getParticipantConfiguredInputs().initialImgData = signatureView.onSaveInstanceState();
        }
        if(step.configuredDocumentRole.equals("caregiver")) {
            uploadData.getCareGiver0ConfiguredDocInputs().initialImageData = encoded64BitImage;
            uploadData.getCareGiver0ConfiguredDocInputs().initialImgData = signatureView.onSaveInstanceState();
        }
        if(step.configuredDocumentRole.equals("caregiver1")) {
            uploadData.getCareGiver1ConfiguredDocInputs().initialImageData = encoded64BitImage;
            uploadData.getCareGiver1ConfiguredDocInputs().initialImgData = signatureView.onSaveInstanceState();
        }
        if(step.configuredDocumentRole.equals("caregiver2")) {
            uploadData.getCareGiver2ConfiguredDocInputs().initialImageData = encoded64BitImage;
            uploadData.getCareGiver2ConfiguredDocInputs().initialImgData = signatureView.onSaveInstanceState();
        }
        if(step.configuredDocumentRole.equals("observer")) {
            uploadData.getObserver0ConfiguredDocInputs().initialImageData = encoded64BitImage;
            uploadData.getObserver0ConfiguredDocInputs().initialImgData = signatureView.onSaveInstanceState();
        }
        if(step.configuredDocumentRole.equals("observer1")) {
            uploadData.getObserver1ConfiguredDocInputs().initialImageData = encoded64BitImage;
            uploadData.getObserver1ConfiguredDocInputs().initialImgData = signatureView.onSaveInstanceState();
        }
        if(step.configuredDocumentRole.equals("observer2")) {
            uploadData.getObserver2ConfiguredDocInputs().initialImageData = encoded64BitImage;
            uploadData.getObserver2ConfiguredDocInputs().initialImgData = signatureView.onSaveInstanceState();
        }

		callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
	}

	/**
	 * Restores the pad for the role from initialImgData, when it is set, and enables Next since a
	 * drawing is present. A role without saved state leaves Next disabled from setupViews.
	 */
	private void restoreSignature() {
        ParticipantDocumentUploadModel uploadData = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");

        if(step.configuredDocumentRole.equals("participant") && uploadData.getParticipantConfiguredInputs().initialImgData != null ) {
			signatureView.onRestoreInstanceState(uploadData.getParticipantConfiguredInputs().initialImgData);
			submitBar.setNextActionViewEnabled(true);
		}
		if(step.configuredDocumentRole.equals("caregiver") && uploadData.getCareGiver0ConfiguredDocInputs().initialImgData != null ) {
            signatureView.onRestoreInstanceState(uploadData.getCareGiver0ConfiguredDocInputs().initialImgData);
            submitBar.setNextActionViewEnabled(true);
		}
        if(step.configuredDocumentRole.equals("caregiver1") && uploadData.getCareGiver1ConfiguredDocInputs().initialImgData != null ) {
            signatureView.onRestoreInstanceState(uploadData.getCareGiver1ConfiguredDocInputs().initialImgData);
            submitBar.setNextActionViewEnabled(true);
        }
        if(step.configuredDocumentRole.equals("caregiver2") && uploadData.getCareGiver2ConfiguredDocInputs().initialImgData != null ) {
            signatureView.onRestoreInstanceState(uploadData.getCareGiver2ConfiguredDocInputs().initialImgData);
            submitBar.setNextActionViewEnabled(true);
        }
        if(step.configuredDocumentRole.equals("observer") && uploadData.getObserver0ConfiguredDocInputs().initialImgData != null ) {
            signatureView.onRestoreInstanceState(uploadData.getObserver0ConfiguredDocInputs().initialImgData);
            submitBar.setNextActionViewEnabled(true);
        }
        if(step.configuredDocumentRole.equals("observer1") && uploadData.getObserver1ConfiguredDocInputs().initialImgData != null ) {
            signatureView.onRestoreInstanceState(uploadData.getObserver1ConfiguredDocInputs().initialImgData);
            submitBar.setNextActionViewEnabled(true);
        }
        if(step.configuredDocumentRole.equals("observer2") && uploadData.getObserver2ConfiguredDocInputs().initialImgData != null ) {
            signatureView.onRestoreInstanceState(uploadData.getObserver2ConfiguredDocInputs().initialImgData);
            submitBar.setNextActionViewEnabled(true);
        }
	}

	public void clearSignature() {
		signatureView.clearSignature();
		submitBar.setNextActionViewEnabled(false);
	}

	@Override
	public View getLayout() {
		return this;
	}

	@Override
	public void initialize(Step step, StepResult result) {
		setOrientation(LinearLayout.VERTICAL);
		this.step = (DocumentInitialsStep) step;
		this.result = (result == null) ? new StepResult<>(step) : result;
		setupViews();
	}

	@Override
	public boolean isBackEventConsumed() {
        clearConfiguredInitials();
		callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
		return false;
	}

	@Override
	public void setCallbacks(StepCallbacks callbacks) {
		this.callbacks = callbacks;
	}
}
