/*
 * Shows each consent disclaimer as a checkbox and records the participant's agreement in the
 * shared ParticipantDocumentUploadModel. initialize builds one ConsentDisclaimerBody for each
 * non-null disclaimer, restores earlier checks from that model and fills consentBodies, keyed by
 * disclaimer id. DisclaimerCheckListener keeps the map and the check times current as boxes
 * change. Agree runs saveConsent, which compares the map size with the disclaimer count before
 * copying the bodies into the model and advancing. Disagree cancels the step, and Back empties the
 * stored disclaimer list.
 */
package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.session.PreferenceCache;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.body.ConsentDisclaimerBody;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.widget.DocumentSubmitBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.FormatHelper;

public class DocumentDisclaimerStepLayout extends LinearLayout implements StepLayout {
    private DocumentDisclaimerStep step;
    private StepCallbacks callbacks;
    private StepResult<Object> stepResult;
    private DocumentSubmitBar submitBar;
    private List<DocumentModel.ConsentDisclaimerData> consentDisclaimers;
    /**
     * Maps disclaimer id to body for each disclaimer that counts as answered: optional ones
     * always, required ones only while checked. Stays null when the step has no disclaimers.
     */
    private HashMap<String,ConsentDisclaimerBody> consentBodies;

    public DocumentDisclaimerStepLayout(Context context) {
		super(context);
	}

    private String stripParagraphTags(String text) {
        String value = text;
        try {
            value = removeLastOccurrence(value, "<p>");
            value = removeLastOccurrence(value, "</p>");
        }catch(Exception e) {
            AppLogger.error(this.getClass().getName(), e.getMessage());
        }
        return value;
    }

    private void onSkipClicked(Object v) {
        callbacks.onCancelStep();
        AppLogger.info(LogTags.CONSENT, "Participant disagreed the consent");
    }

    private void onNextClicked(View view) {
        saveConsent();
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    /**
     * Counts non-null disclaimers, the same set initialize builds bodies for, so this is the size
     * consentBodies must reach.
     */
    private int countDisclaimers() {
        int count = 0;
        for (DocumentModel.ConsentDisclaimerData consentDisclaimer : consentDisclaimers) {
            if (consentDisclaimer != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Cuts the last match out of text. lastIndexOf returns -1 when the match is missing, and
     * StringBuilder.replace then throws, which stripParagraphTags catches.
     */
    private String removeLastOccurrence(String text, String match) {
        StringBuilder stringBuilder = new StringBuilder(text);
        int i = text.lastIndexOf(match);
        stringBuilder.replace(i, i + match.length(), "");
        return stringBuilder.toString();
    }

    /**
     * Shows an OK-only dialog when a required disclaimer is unchecked; setCancelable(false) means
     * it closes only through the button.
     */
    private void showValidationDialog() {
        CharSequence title = Sydalio.getString(getResources(), R.string.disclaimer_validation_and_title_message);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        Sydalio.setMessage(dialog, title).setCancelable(false);
        Sydalio.setPositiveButton(dialog, Sydalio.getString(getResources(), R.string.label_ok), (dialog1, id) -> dismissDialog(dialog1, id)).show();
    }

	/**
	 * Optional disclaimers are always in consentBodies and required ones only while checked, so
	 * the size falls short of the count exactly when a required box is unchecked. With three
	 * disclaimers, one of them required and unchecked, the map holds 2 against 3 and the dialog is
	 * shown. Keys are disclaimer ids, so the sizes can only match when ids are distinct. With no
	 * disclaimers the check is skipped.
	 */
	private void saveConsent() {
        // Every disclaimer needs an entry before the consent can be saved
        if (consentDisclaimers != null && consentDisclaimers.size() > 0 && consentBodies.size() != countDisclaimers() ) {
            showValidationDialog();
        }else {
            // The upload model lives in the task result under the document step, so this writes
            // into the same object the initials step fills.
            ParticipantDocumentUploadModel uploadData = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            uploadData.setConsentDisclaimer(new ArrayList<>());
            List<ConsentDisclaimerBody> bodies = null;

            // consentBodies is null when there were no disclaimers, so bodies stays null and the
            // model then holds null instead of the empty list set just above.
            if(consentBodies!=null) {
                bodies = new ArrayList<>();
                // Iterating the disclaimer list, not the map, keeps the saved bodies in the step's
                // disclaimer order.
                for (DocumentModel.ConsentDisclaimerData consentDisclaimer : consentDisclaimers) {
                    if (consentDisclaimer == null) {
                        continue;
                    }
                    ConsentDisclaimerBody body = consentBodies.get(consentDisclaimer.disclaimerId);
                    bodies.add(body);
                }
            }
            uploadData.setConsentDisclaimer(bodies);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
        }
	}

	@Override
	public View getLayout() {
		return this;
	}

	@Override
	public void initialize(Step step, StepResult result) {
		setOrientation(LinearLayout.VERTICAL);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.document_layout_disclaimer, this, true);

		this.step = (DocumentDisclaimerStep) step;
		this.consentDisclaimers = this.step.getAssociatedConsentDisclaimer();
		this.stepResult = (result == null) ? new StepResult<>(step) : result;

		LinearLayout disclaimerContainer = view.findViewById(R.id.disclaimer_container);
        submitBar = view.findViewById(R.id.submit_bar);
        // Next is relabelled as agree, and Skip is shown and relabelled as disagree.
        submitBar.setSkipButtonVisible();
        submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.rsb_agree));
        submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.rsb_disagree));
        if(consentDisclaimers != null && consentDisclaimers.size() >0) {
            consentBodies = new HashMap<>();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (DocumentModel.ConsentDisclaimerData consentDisclaimer : consentDisclaimers) {
                if(consentDisclaimer != null) {
                    View itemView = inflater.inflate(R.layout.item_disclaimer, null);
                    String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
                    String languageVersion = PreferenceCache.getPreferences(true).getString("languageCultureFull", "");
                    String studyId = MainApp.storageComponents.getApiClient().getStudyId();

                    ConsentDisclaimerBody consentDisclaimerBody = new ConsentDisclaimerBody();
                    CheckBox checkBox = itemView.findViewById(R.id.cb_disclaimer);
                    // The tag holds the disclaimer id so the listener can get the map key from the
                    // button it receives.
                    checkBox.setTag(consentDisclaimer.disclaimerId);
                    consentDisclaimerBody.setDisclaimerId(consentDisclaimer.disclaimerId);
                    consentDisclaimerBody.setDisplayLanguage(languageVersion);
                    consentDisclaimerBody.setLanguageId(languageId);
                    consentDisclaimerBody.setStudyId(studyId);
                    consentDisclaimerBody.setDeviceId(MainApp.storageComponents.getApiClient().getDeviceId());
                    consentDisclaimerBody.setIsDisclaimerRequired(consentDisclaimer.isDisclaimerRequired);
                    consentDisclaimerBody.setParticipantId(MainApp.storageComponents.getApiClient().getParticipantId());
                    consentDisclaimerBody.setSiteId(MainApp.storageComponents.getApiClient().getSiteId());

                    ParticipantDocumentUploadModel uploadData = (ParticipantDocumentUploadModel) this.step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");

                    // Restore disclaimers that were already checked earlier
                    if (uploadData.getConsentDisclaimer() != null && uploadData.getConsentDisclaimer().size() > 0) {
                        for (ConsentDisclaimerBody checkedBody : uploadData.getConsentDisclaimer()) {
                            if(checkedBody.getDisclaimerId().equals(consentDisclaimer.disclaimerId)) {
                                // Only a saved body with a non-empty UTC check time counts as
                                // checked. Its UTC and local times are kept, while the offset is
                                // taken from the current time zone.
                                if (checkedBody.getDisclaimerCheckedOnUtc() != null && checkedBody.getDisclaimerCheckedOnUtc().length()>0 ) {
                                    // This runs before the listener is attached further down, so
                                    // restoring a check does not restamp the times.
                                    checkBox.setChecked(true);
                                    consentDisclaimerBody.setDisclaimerCheckedOnUtc(checkedBody.getDisclaimerCheckedOnUtc());
                                    consentDisclaimerBody.setDisclaimerCheckedOnLocal(checkedBody.getDisclaimerCheckedOnLocal());
                                    consentDisclaimerBody.setDisclaimerCheckedOnOffset(FormatHelper.getLocalTimeZone());
                                    consentBodies.put(consentDisclaimer.disclaimerId,consentDisclaimerBody);
                                }
                            }
                        }
                    }

                    // Optional disclaimers enter the map even when unchecked, so only required
                    // ones can hold back Agree. Required ones also get their own checkbox drawable
                    // and a red asterisk after the text.
                    if (!consentDisclaimer.isDisclaimerRequired) {
                        consentBodies.put(consentDisclaimer.disclaimerId,consentDisclaimerBody);
                        checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector));
                        Sydalio.setText(checkBox, Html.fromHtml(stripParagraphTags(consentDisclaimer.disclaimerBody)));

                    } else {
                        checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.checkbox_selector_required));
                        Sydalio.setText(checkBox, Html.fromHtml(stripParagraphTags(consentDisclaimer.disclaimerBody) + "<font color=\"red\"> *</font>"));
                    }

                    consentDisclaimerBody.setDisclaimerContent(consentDisclaimer.disclaimerBody);
                    consentDisclaimerBody.setDisplayDisclaimerContent(consentDisclaimer.disclaimerBody);

                    checkBox.setOnCheckedChangeListener(new DisclaimerCheckListener(checkBox, consentDisclaimerBody));

                    disclaimerContainer.addView(itemView);
                }
            }
        }
        submitBar.setSkipAction(v -> onSkipClicked(v));
        submitBar.getNextActionView().setOnClickListener((View view1) -> onNextClicked(view1));
        // Touches are dropped while another window obscures this one, so a covering window cannot
        // pass taps through to the checkboxes.
        this.setFilterTouchesWhenObscured(true);
    }


	@Override
	public boolean isBackEventConsumed() {
        ParticipantDocumentUploadModel uploadData = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");

        if (uploadData.getConsentDisclaimer() != null && uploadData.getConsentDisclaimer().size() > 0) {
            uploadData.getConsentDisclaimer().clear();
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
		return false;
	}

	@Override
	public void setCallbacks(StepCallbacks callbacks) {
		this.callbacks = callbacks;
	}

    /**
     * Keeps one disclaimer body in step with its checkbox. Checking stamps the UTC, local and
     * offset times and stores the body. Unchecking a required disclaimer removes it, so
     * saveConsent shows the dialog. Unchecking an optional one clears the times but keeps the
     * body, so it is still saved, with null times.
     */
    public class DisclaimerCheckListener implements CompoundButton.OnCheckedChangeListener {
        CheckBox checkBox;
        ConsentDisclaimerBody body;

        DisclaimerCheckListener(CheckBox checkBox, ConsentDisclaimerBody body) {
            this.checkBox = checkBox;
            this.body = body;
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (checkBox.isChecked()) {

                body.setDisclaimerCheckedOnUtc(FormatHelper.getUTCTime(new Date()));
                body.setDisclaimerCheckedOnLocal(FormatHelper.getCurrentTime());
                body.setDisclaimerCheckedOnOffset(FormatHelper.getLocalTimeZone());
                consentBodies.put(buttonView.getTag().toString(), body);
            } else if(body.getIsDisclaimerRequired()){
                consentBodies.remove(buttonView.getTag().toString());
            }else{
                body.setDisclaimerCheckedOnUtc(null);
                body.setDisclaimerCheckedOnLocal(null);
                body.setDisclaimerCheckedOnOffset(FormatHelper.getLocalTimeZone());
                consentBodies.put(buttonView.getTag().toString(), body);
            }
        }
    }
}
