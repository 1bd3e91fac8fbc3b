/*
 * Runs a document-signing flow as an ordered task. getStepAfterStep and getStepBeforeStep pick
 * each screen from the current step's identifier and the accumulated TaskResult, and
 * getProgressOfCurrentStep reports progress. The flow starts at a searching step, then shows a
 * document list or a no-documents step. Selecting a document builds stepLayoutsList, which holds
 * the name, initials, signature, document, disclaimer, confirmation and complete steps for each
 * configured role. A shared cursor, position, indexes that list: forward calls add one, backward
 * calls subtract one, and declined confirmations make it jump. The create methods read
 * isDocumentConfigured and configuredDocumentRole at call time, so both are set before each group
 * of steps is built.
 */
package com.thread.TURBO.task;

import applogger.AppLogger;
import applogger.LogTags;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.ui.layout.DocumentAdditionalConfirmationStep;
import com.thread.TURBO.ui.layout.DocumentCompleteStep;
import com.thread.TURBO.ui.layout.DocumentConfirmationStep;
import com.thread.TURBO.ui.layout.DocumentDisclaimerStep;
import com.thread.TURBO.ui.layout.DocumentESignatureStep;
import com.thread.TURBO.ui.layout.DocumentInitialsStep;
import com.thread.TURBO.ui.layout.DocumentListStep;
import com.thread.TURBO.ui.layout.DocumentNameStep;
import com.thread.TURBO.ui.layout.DocumentSentStep;
import com.thread.TURBO.ui.layout.DocumentSignatureStep;
import com.thread.TURBO.ui.layout.DocumentStep;
import com.thread.TURBO.ui.layout.NoDocumentsStep;
import com.thread.TURBO.ui.layout.SearchingDocumentsStep;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.task.Task;

/**
 * This document task will organize all the relevant steps for signing a document
 * For e.g. Choose document, add fields  like name, signs, initials etc, add disclaimers,
 * confirmations of the other roles, e-signature etc
 */
public class DocumentsTask extends OrderedTask {

    // start the scan step as -2 as no document exists before that to refer
    public int position = - 2;

    // list of the steps built for the selected document
    private List<Step> stepLayoutsList;
    /**
     * Created on first request and then reused, so every return to the search state shows the same
     * step object.
     */
    private SearchingDocumentsStep mSearchingDocumentsStep;
    /**
     * The task's single e-signature step, created on first use and refreshed with the current
     * document, web view URL and task result on each request.
     */
    private DocumentESignatureStep mDocumentAuthenticationStep;
    /**
     * Created lazily like the searching step and reused whenever a search yields a null or empty
     * document list.
     */
    private NoDocumentsStep mNoDocumentsStep;
    /**
     * Reused sent step whose document, configured flag and role are overwritten on every request,
     * so it shows the values current at that moment rather than those from its creation.
     */
    private DocumentSentStep mDocumentSentStep;
    /**
     * Static, so every DocumentsTask instance shares it. It is replaced each time a configured
     * requested-signature document is selected and is read through getParticipantUploadModel.
     */
    private static ParticipantDocumentUploadModel participantUploadModel;

    /**
     * Role whose fields the four field checks and most create methods read. getStepAfterStep sets
     * it to null, participant, caregiver1, caregiver2, observer1 or observer2, and the field
     * checks also accept caregiver and observer. After a build it keeps the last role set, which
     * later create calls such as the sent step pick up.
     */
    public String configuredDocumentRole;
    /**
     * Set while the step list is built, when the participant, first-caregiver or first-observer
     * block is added. Navigation reads them to choose jumps after declined confirmations, and
     * resetConfiguredFlags clears only these three.
     */
    private Boolean isParticipantConfigured = false;
    private Boolean isCareGiverConfigured = false;
    private Boolean isObserverConfigured = false;

    private Boolean isParticipantCheckboxOrTextConfigured = false;
    private Boolean isCareGiverCheckboxOrTextConfigured = false;
    private Boolean isObserverCheckboxOrTextConfigured = false;

    /**
     * Cleared on each document selection and set when second-caregiver or second-observer fields
     * exist. Back navigation reads them to decide whether to return to an additional confirmation
     * step.
     */
    private Boolean isCareGiverAdditionalConfigured = false;
    private Boolean isObserverAdditionalConfigured = false;
    /**
     * Three-valued: true or false for requested-signature documents and null for any other mode.
     * resolveDocumentConfigured writes it, and the steps built afterwards copy it, so it must be
     * resolved before any of them is created.
     */
    private Boolean isDocumentConfigured;

    /**
     * Latest confirmation steps built for the current document. Navigation finds their place in
     * stepLayoutsList with indexOf and returns them directly when going back past a declined
     * answer.
     */
    private DocumentConfirmationStep careGiverConfirmationStep;
    private DocumentConfirmationStep observerConfirmationStep;
    private DocumentAdditionalConfirmationStep careGiverAddConfirmationStep;
    private DocumentAdditionalConfirmationStep observeraddConfirmationStep;

    /**
     * Hands the identifier to OrderedTask; no steps exist until the first getStepAfterStep call
     * with a null step.
     */
    public DocumentsTask(String identifier) {
        super(identifier);
    }

    /**
     * Return whether a requested signature document has configured fields, null for other document modes
     * @return Boolean
     * @param selectedDocument
     */
    private Boolean resolveDocumentConfigured(DocumentModel selectedDocument) {
        // The mode is compared ignoring case, so RequestedSignature and REQUESTEDSIGNATURE both
        // match, and it must be non-null. Only null role lists count as missing. A configured
        // document whose three lists are all empty but non-null still yields true, and the build
        // then adds only the complete step, because every role block is skipped.
        if (selectedDocument.mode.equalsIgnoreCase("requestedsignature") && selectedDocument.configured) {
            if (selectedDocument.participantConfigureList == null && selectedDocument.careGiverConfigureList ==
                    null && selectedDocument.observerConfigureList == null) {
                isDocumentConfigured = false;
            } else {
                isDocumentConfigured = true;
            }
        }
        else if (selectedDocument.mode.equalsIgnoreCase("requestedsignature") && !selectedDocument.configured) {
            // A requested-signature document that is not configured yields false, which leads the
            // build to the default consent document, form name, signature and sent steps.
            isDocumentConfigured = false;
        }
        else { isDocumentConfigured = null;}
        // The result also stays in isDocumentConfigured, which the create methods copy into each
        // step. Any mode other than requestedsignature gives null here.
        return isDocumentConfigured;
    }

    /**
     * Reset configured flags
     */
    private void resetConfiguredFlags() {
        // Leaves the additional flags, the step list and the role untouched; getStepAfterStep
        // clears the additional flags itself when a document is selected.
        isParticipantConfigured = false;
        isCareGiverConfigured = false;
        isObserverConfigured = false;
    }

    /**
     * Return boolean after determining whether the fields of the configured document role contain a checkbox
     * @return boolean
     * @param selectedDocument
     */
    private boolean hasCheckboxFields(DocumentModel selectedDocument) {
        // At most one branch can match, because each compares the role with a different literal.
        // Plain caregiver and observer read the document's own lists, while numbered roles read
        // the static lists split by roleOrder. The role must be non-null, since equals is called
        // on it. Example: with role caregiver2 and careGiverSecondFields holding a text field and
        // then a checkbox, the loop reaches the checkbox and returns true. An unmatched role, or a
        // null or empty list, gives false.
        boolean isSigantureBox = false;
        // check for participant
        if (getConfiguredDocumentRole().equals("participant")) {
            // The loop is the whole body of this unbraced if, so a null or empty participant list
            // skips it and leaves the result false.
            if (selectedDocument.participantConfigureList != null && !selectedDocument.participantConfigureList.isEmpty())
                for (DocumentModel.ConfiguredFields participantFieldsObj : selectedDocument.participantConfigureList) {
                    if (participantFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        // Ends only this loop. The later role checks still run but cannot match,
                        // because the role equals just one literal.
                        break;
                    }
                }
        }

        // check for caregiver
        if (getConfiguredDocumentRole().equals("caregiver")) {
            if (selectedDocument.careGiverConfigureList != null && !selectedDocument.careGiverConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : selectedDocument.careGiverConfigureList) {
                    if (parentFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        break;

                    }
                }
            }
        }

        // check for first caregiver
        if (getConfiguredDocumentRole().equals("caregiver1")) {
            // Numbered roles use the static lists filled from careGiverConfigureList by roleOrder,
            // so this check sees the current document's fields only after getStepAfterStep has
            // split them.
            if (careGiverFirstFields != null && !careGiverFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverFirstFields) {
                    if (parentFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        break;
                    }
                }
            }
        }

        // check for second caregiver
        if (getConfiguredDocumentRole().equals("caregiver2")) {
            if (careGiverSecondFields != null && !careGiverSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverSecondFields) {
                    if (parentFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        break;
                    }
                }
            }
        }

        // check for observer
        if (getConfiguredDocumentRole().equals("observer")) {
            if (selectedDocument.observerConfigureList != null && !selectedDocument.observerConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : selectedDocument.observerConfigureList) {
                    if (observerFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        break;
                    }
                }
            }
        }
        // check for first observer
        if (getConfiguredDocumentRole().equals("observer1")) {
            // The static first-observer list holds fields with roleOrder 0 or 1, so both orders
            // are searched together here.
            if (observerFirstFields != null && !observerFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerFirstFields) {
                    if (observerFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        break;
                    }
                }
            }
        }
        // check for second observer
        if (getConfiguredDocumentRole().equals("observer2")) {
            if (observerSecondFields != null && !observerSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerSecondFields) {
                    if (observerFieldsObj.fieldType.equals("checkbox")) {
                        isSigantureBox = true;
                        break;
                    }
                }
            }
        }

        return isSigantureBox;
    }

    /**
     * Return boolean after determining whether the fields of the configured document role contain initials
     * @return boolean
     * @param selectedDocument
     */
    private boolean hasInitialsFields(DocumentModel selectedDocument) {
        // Uses the same role dispatch as hasCheckboxFields and matches a fieldType of exactly
        // initials, case-sensitive. A true result adds an initials step to the role block being
        // built.
        boolean isInitials = false;
        // check for participant
        if (getConfiguredDocumentRole().equals("participant")) {
            if (selectedDocument.participantConfigureList != null && !selectedDocument.participantConfigureList.isEmpty())
                for (DocumentModel.ConfiguredFields participantFieldsObj : selectedDocument.participantConfigureList) {
                    if (participantFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
        }

        // check for caregiver
        if (getConfiguredDocumentRole().equals("caregiver")) {
            if (selectedDocument.careGiverConfigureList != null && !selectedDocument.careGiverConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : selectedDocument.careGiverConfigureList) {
                    if (parentFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
            }
        }

        // check for first caregiver
        if (getConfiguredDocumentRole().equals("caregiver1")) {
            // Searches the first-caregiver list, which holds fields of roleOrder 0 and 1 from the
            // selected document.
            if (careGiverFirstFields != null && !careGiverFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverFirstFields) {
                    if (parentFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
            }
        }

        // check for second caregiver
        if (getConfiguredDocumentRole().equals("caregiver2")) {
            if (careGiverSecondFields != null && !careGiverSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverSecondFields) {
                    if (parentFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
            }
        }

        // check for observer
        if (getConfiguredDocumentRole().equals("observer")) {
            if (selectedDocument.observerConfigureList != null && !selectedDocument.observerConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : selectedDocument.observerConfigureList) {
                    if (observerFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
            }
        }
        // check for first observer
        if (getConfiguredDocumentRole().equals("observer1")) {
            if (observerFirstFields != null && !observerFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerFirstFields) {
                    if (observerFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
            }
        }
        // check for second observer
        if (getConfiguredDocumentRole().equals("observer2")) {
            if (observerSecondFields != null && !observerSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerSecondFields) {
                    if (observerFieldsObj.fieldType.equals("initials")) {
                        isInitials = true;
                        break;
                    }
                }
            }
        }

        return isInitials;
    }

    /**
     * Return boolean after determining whether the fields of the configured document role contain a signature
     * @return boolean
     * @param selectedDocument
     */
    private boolean hasSignatureFields(DocumentModel selectedDocument) {
        // Uses the same dispatch and matches a fieldType of signature. When true, the current role
        // block gets a signature step after its name and any initials step, and before its
        // document step.
        boolean isSignature = false;
        // check for participant
        if (getConfiguredDocumentRole().equals("participant")) {
            if (selectedDocument.participantConfigureList != null && !selectedDocument.participantConfigureList.isEmpty())
                for (DocumentModel.ConfiguredFields participantFieldsObj : selectedDocument.participantConfigureList) {
                    if (participantFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
        }

        // check for caregiver
        if (getConfiguredDocumentRole().equals("caregiver")) {
            if (selectedDocument.careGiverConfigureList != null && !selectedDocument.careGiverConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : selectedDocument.careGiverConfigureList) {
                    if (parentFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
            }
        }

        // check for first caregiver
        if (getConfiguredDocumentRole().equals("caregiver1")) {
            if (careGiverFirstFields != null && !careGiverFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverFirstFields) {
                    if (parentFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
            }
        }

        // check for second caregiver
        if (getConfiguredDocumentRole().equals("caregiver2")) {
            if (careGiverSecondFields != null && !careGiverSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverSecondFields) {
                    if (parentFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
            }
        }

        // check for observer
        if (getConfiguredDocumentRole().equals("observer")) {
            if (selectedDocument.observerConfigureList != null && !selectedDocument.observerConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : selectedDocument.observerConfigureList) {
                    if (observerFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
            }
        }
        // check for first observer
        if (getConfiguredDocumentRole().equals("observer1")) {
            if (observerFirstFields != null && !observerFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerFirstFields) {
                    if (observerFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
            }
        }
        // check for second observer
        if (getConfiguredDocumentRole().equals("observer2")) {
            if (observerSecondFields != null && !observerSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerSecondFields) {
                    if (observerFieldsObj.fieldType.equals("signature")) {
                        isSignature = true;
                        break;
                    }
                }
            }
        }

        return isSignature;
    }

    /**
     * Return boolean after determining whether the fields of the configured document role contain a text field
     * @return boolean
     * @param selectedDocument
     */
    private boolean hasTextFields(DocumentModel selectedDocument) {
        // Uses the same dispatch and matches a fieldType of text. In the build it is called only
        // with hasCheckboxFields, for the second caregiver and second observer blocks, and only
        // sets a flag; it adds no step.
        boolean isTextfield = false;
        // check for participant
        if (getConfiguredDocumentRole().equals("participant")) {
            if (selectedDocument.participantConfigureList != null && !selectedDocument.participantConfigureList.isEmpty())
                for (DocumentModel.ConfiguredFields participantFieldsObj : selectedDocument.participantConfigureList) {
                    if (participantFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
        }

        // check for caregiver
        if (getConfiguredDocumentRole().equals("caregiver")) {
            if (selectedDocument.careGiverConfigureList != null && !selectedDocument.careGiverConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : selectedDocument.careGiverConfigureList) {
                    if (parentFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
            }
        }

        // check for first caregiver
        if (getConfiguredDocumentRole().equals("caregiver1")) {
            if (careGiverFirstFields != null && !careGiverFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverFirstFields) {
                    if (parentFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
            }
        }

        // check for second caregiver
        if (getConfiguredDocumentRole().equals("caregiver2")) {
            if (careGiverSecondFields != null && !careGiverSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields parentFieldsObj : careGiverSecondFields) {
                    if (parentFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
            }
        }

        // check for observer
        if (getConfiguredDocumentRole().equals("observer")) {
            if (selectedDocument.observerConfigureList != null && !selectedDocument.observerConfigureList.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : selectedDocument.observerConfigureList) {
                    if (observerFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
            }
        }

        // check for first observer
        if (getConfiguredDocumentRole().equals("observer1")) {
            if (observerFirstFields != null && !observerFirstFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerFirstFields) {
                    if (observerFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
            }
        }

        // check for second observer
        if (getConfiguredDocumentRole().equals("observer2")) {
            if (observerSecondFields != null && !observerSecondFields.isEmpty()) {
                for (DocumentModel.ConfiguredFields observerFieldsObj : observerSecondFields) {
                    if (observerFieldsObj.fieldType.equals("text")) {
                        isTextfield = true;
                        break;
                    }
                }
            }
        }

        return isTextfield;
    }

    /**
     * Return Document Complete Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createCompleteStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Returns a new step on each call, titled with the file name and given the result so far;
        // unlike most steps it gets no role and no configured flag. Its identifier routes the next
        // move to e-signature or to the sent step.
        DocumentCompleteStep documentCompleteStep = new DocumentCompleteStep("Id_Document_Complete");
        documentCompleteStep.setActionTitle(selectedDocument.fileName);
        documentCompleteStep.setOptional(false);
        documentCompleteStep.setTaskResult(lastResult);
        documentCompleteStep.setSelectedDocument(selectedDocument);
        return documentCompleteStep;
    }

    /**
     * Return Document Disclaimer Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createDisclaimerStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Returns a new step on each call, carrying the document's disclaimer list and the current
        // role. The build creates it only inside the participant block, while the role is
        // participant.
        DocumentDisclaimerStep documentDisclaimerStep = new DocumentDisclaimerStep("Id_Disclaimers");
        documentDisclaimerStep.setActionTitle(selectedDocument.fileName);
        documentDisclaimerStep.setOptional(false);
        documentDisclaimerStep.setTaskResult(lastResult);
        documentDisclaimerStep.setSelectedDocument(selectedDocument);
        documentDisclaimerStep.setAssociatedConsentDisclaimer(selectedDocument.disclaimerConfigureList);
        documentDisclaimerStep.setConfiguredDocumentRole(getConfiguredDocumentRole());
        return documentDisclaimerStep;
    }

    /**
     * Return Document E Signature Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createESignatureStep(TaskResult lastResult, DocumentModel selectedDocument, String webURL) {
        // Built once per task. Each call updates the step with its document, URL and result.
        if (mDocumentAuthenticationStep == null) {
            // Created once and given a reference to this task; later calls reuse this instance
            // instead of building another.
            mDocumentAuthenticationStep = new DocumentESignatureStep("id_e_signature_document");
            mDocumentAuthenticationStep.setDocumentsTask(this);
        }
        // Refreshed on every call, so repeated e-signature requests replace the document, title,
        // web view URL and result on the same instance.
        mDocumentAuthenticationStep.setSelectedDocument(selectedDocument);
        mDocumentAuthenticationStep.setActionTitle(selectedDocument.fileName);
        mDocumentAuthenticationStep.setWebViewUrl(webURL);
        mDocumentAuthenticationStep.setTaskResult(lastResult);
        return mDocumentAuthenticationStep;
    }

    /**
     * Return Searching Document Step
     * @return Step
     */
    private Step createSearchingStep() {
        if (mSearchingDocumentsStep == null) {
            // The title comes from a string resource. Leaving this step resets position to -1 and
            // sets the progress start point to 1.
            mSearchingDocumentsStep = new SearchingDocumentsStep("Id_Search_Document");
            mSearchingDocumentsStep.setStepTitle(R.string.sign_documents);
        }
        return mSearchingDocumentsStep;
    }

    /**
     * Return Document Sent Step
     * @param selectedDocument
     * @return Step
     */
    private Step createDocumentSentStep(DocumentModel selectedDocument) {
        // Built once per task. Title, document, configured flag and role are updated on each call.
        if (mDocumentSentStep == null) {
            // The optional flag is set once at creation, and the values below are refreshed on
            // every call.
            mDocumentSentStep = new DocumentSentStep("Id_Document_Sent");
            mDocumentSentStep.setOptional(false);
        }
        mDocumentSentStep.setActionTitle(selectedDocument.fileName);
        // Copies isDocumentConfigured as it stands now: true after a configured build, null for
        // other modes, and false only when the default flow was chosen.
        mDocumentSentStep.setDocumentConfigured(isDocumentConfigured);
        mDocumentSentStep.setSelectedDocument(selectedDocument);
        mDocumentSentStep.setDocumentRole(getConfiguredDocumentRole());
        return mDocumentSentStep;
    }

    /**
     * Return Default Document Sent Step
     * @return Step
     */
    private Step createDefaultDocumentSentStep() {
        // Used only in the default flow of an unconfigured requested-signature document. It is new
        // on each call, with a resource title, no document and no role.
        DocumentSentStep defaultDocumentSentStep = new DocumentSentStep("Id_Document_Sent");
        defaultDocumentSentStep.setStepTitle(R.string.rsb_consent);
        defaultDocumentSentStep.setOptional(false);
        defaultDocumentSentStep.setDocumentConfigured(isDocumentConfigured);
        return defaultDocumentSentStep;
    }

    /**
     * Return Document Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createDocumentStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Returns a new step with the default option, the role and the configured flag current at
        // creation, so a document step built inside a role block carries that role. Within a
        // build, one leads the list when nothing has been added yet, and one closes each role's
        // fields with a page index.
        DocumentStep documentStep = new DocumentStep("Id_Document");
        documentStep.setActionTitle(selectedDocument.fileName);
        documentStep.setOptional(false);
        documentStep.setTaskResult(lastResult);
        documentStep.setDocumentConfigured(isDocumentConfigured);
        documentStep.setDocumentsTask(this);
        documentStep.setSelectedDocument(selectedDocument);
        documentStep.setOption(DocumentStep.DEFAULT_OPTION);
        documentStep.setDocumentRole(getConfiguredDocumentRole());
        return documentStep;
    }

    /**
     * Return Document Step for no document configuration case
     * @param selectedDocument
     * @return Step
     */
    private Step createConsentDocumentStep(DocumentModel selectedDocument) {
        // Used only in the default flow. It has a resource title and the document, but no task
        // result, no role and no task reference.
        DocumentStep documentStep = new DocumentStep("Id_Document");
        documentStep.setStepTitle(R.string.rsb_consent);
        documentStep.setOptional(false);
        documentStep.setDocumentConfigured(isDocumentConfigured);
        documentStep.setSelectedDocument(selectedDocument);
        return documentStep;
    }

    /**
     * Return Document List Step
     * @param documentList
     * @return Step
     */
    private Step createDocumentListStep(List<DocumentModel> documentList) {
        // Returns a new list step on each call. getStepBeforeStep also rebuilds it from the search
        // result when backing out of the first document step.
        DocumentListStep documentListStep = new DocumentListStep("Id_Document_List");
        documentListStep.setStepTitle(R.string.sign_documents);
        documentListStep.setDocumentList(documentList);
        return documentListStep;
    }

    /**
     * Return Initials Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createInitialsStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Created only when hasInitialsFields finds an initials field for the role current at that
        // moment, and the step records that role.
        DocumentInitialsStep documentInitialsStep = new DocumentInitialsStep("Id_Initials");
        documentInitialsStep.setActionTitle(selectedDocument.fileName);
        documentInitialsStep.setOptional(false);
        documentInitialsStep.setTaskResult(lastResult);
        documentInitialsStep.setSelectedDocument(selectedDocument);
        documentInitialsStep.setDocumentRole(getConfiguredDocumentRole());
        return documentInitialsStep;
    }

    /**
     * Static, so callers need no task instance. The field it returns is assigned only in
     * saveParticipantUpload, so it is null until a configured requested-signature document has
     * been selected.
     */
    public static ParticipantDocumentUploadModel getParticipantUploadModel() {
        return participantUploadModel;
    }

    /**
     * These four static lists are shared by all task instances and replaced with fresh lists on
     * each document selection. The first lists take roleOrder 0 or 1 and the second lists take
     * roleOrder 2; a field with any other roleOrder goes into neither list.
     */
    public static ArrayList<DocumentModel.ConfiguredFields> careGiverFirstFields =
            new ArrayList<DocumentModel.ConfiguredFields>();
    public static ArrayList<DocumentModel.ConfiguredFields> careGiverSecondFields =
            new ArrayList<DocumentModel.ConfiguredFields>();
    public static ArrayList<DocumentModel.ConfiguredFields> observerFirstFields =
            new ArrayList<DocumentModel.ConfiguredFields>();
    public static ArrayList<DocumentModel.ConfiguredFields> observerSecondFields =
            new ArrayList<DocumentModel.ConfiguredFields>();
    /**
     * Return Name Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createNameStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Each role block gets its own new name step, carrying the role set when the block began.
        DocumentNameStep documentNameStep = new DocumentNameStep("Id_First_Last_Name");
        documentNameStep.setActionTitle(selectedDocument.fileName);
        documentNameStep.setOptional(false);
        documentNameStep.setDocumentConfigured(isDocumentConfigured);
        documentNameStep.setTaskResult(lastResult);
        documentNameStep.setSelectedDocument(selectedDocument);
        documentNameStep.setDocumentRole(getConfiguredDocumentRole());
        return documentNameStep;
    }

    /**
     * Return Default Name Step for no document configuration case
     * @return Step
     */
    private Step createFormNameStep() {
        // The identifier Id_Form sets it apart from the configured name step. Navigation treats it
        // as a plain list step, and progress falls to the default branch, which reports 0.
        DocumentNameStep formNameStep = new DocumentNameStep("Id_Form");
        formNameStep.setStepTitle(R.string.rsb_consent);
        formNameStep.setOptional(false);
        formNameStep.setDocumentConfigured(isDocumentConfigured);
        return formNameStep;
    }

    /**
     * Return No Document Step
     * @return Step
     */
    private Step createNoDocumentsStep() {
        // Same lazy, reused pattern as the searching step; shown when the search result is null or
        // empty.
        if (mNoDocumentsStep == null) {
            mNoDocumentsStep = new NoDocumentsStep("Id_No_Document");
            mNoDocumentsStep.setStepTitle(R.string.sign_documents);
        }
        return mNoDocumentsStep;
    }

    /**
     * Return Observer Additional Confirmation Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createObserverAdditionalConfirmationStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Besides returning the step, this stores it in a field, so later indexOf lookups and back
        // navigation refer to this newest instance. The role is fixed to observer, not the
        // numbered role.
        observeraddConfirmationStep = new DocumentAdditionalConfirmationStep("Id_observer_additional_Confirmation");
        observeraddConfirmationStep.setActionTitle(selectedDocument.fileName);
        observeraddConfirmationStep.setOptional(false);
        observeraddConfirmationStep.setDocumentConfigured(isDocumentConfigured);
        observeraddConfirmationStep.setTaskResult(lastResult);
        observeraddConfirmationStep.setSelectedDocument(selectedDocument);
        observeraddConfirmationStep.setDocumentRole("observer");
        return observeraddConfirmationStep;
    }

    /**
     * Return Observer Confirmation Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createObserverConfirmationStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Stored in observerConfirmationStep as well as returned. Each call replaces the stored
        // instance, including the calls made during forward navigation after a declined caregiver
        // confirmation.
        observerConfirmationStep = new DocumentConfirmationStep("Id_Observer_Confirmation");
        observerConfirmationStep.setActionTitle(selectedDocument.fileName);
        observerConfirmationStep.setOptional(false);
        observerConfirmationStep.setDocumentConfigured(isDocumentConfigured);
        observerConfirmationStep.setTaskResult(lastResult);
        observerConfirmationStep.setSelectedDocument(selectedDocument);
        observerConfirmationStep.setDocumentRole("observer");
        return observerConfirmationStep;
    }

    /**
     * Return CareGiver Additional Confirmation Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createCareGiverAdditionalConfirmationStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Stored in careGiverAddConfirmationStep so the forward scan and back navigation can
        // locate it. The role is fixed to caregiver.
        careGiverAddConfirmationStep = new DocumentAdditionalConfirmationStep("Id_Parent_additional_Confirmation");
        careGiverAddConfirmationStep.setActionTitle(selectedDocument.fileName);
        careGiverAddConfirmationStep.setOptional(false);
        careGiverAddConfirmationStep.setDocumentConfigured(isDocumentConfigured);
        careGiverAddConfirmationStep.setTaskResult(lastResult);
        careGiverAddConfirmationStep.setSelectedDocument(selectedDocument);
        careGiverAddConfirmationStep.setDocumentRole("caregiver");
        return careGiverAddConfirmationStep;
    }

    /**
     * Return CareGiver Confirmation Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createCareGiverConfirmationStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Stored in careGiverConfirmationStep, which back navigation returns directly when the
        // caregiver declined. The role is fixed to caregiver.
        careGiverConfirmationStep = new DocumentConfirmationStep("Id_Parent_Confirmation");
        careGiverConfirmationStep.setActionTitle(selectedDocument.fileName);
        careGiverConfirmationStep.setOptional(false);
        careGiverConfirmationStep.setDocumentConfigured(isDocumentConfigured);
        careGiverConfirmationStep.setTaskResult(lastResult);
        careGiverConfirmationStep.setSelectedDocument(selectedDocument);
        careGiverConfirmationStep.setDocumentRole("caregiver");
        return careGiverConfirmationStep;
    }

    /**
     * Return Signature Step
     * @param lastResult
     * @param selectedDocument
     * @return Step
     */
    private Step createSignatureStep(TaskResult lastResult, DocumentModel selectedDocument) {
        // Created only when hasSignatureFields is true for the role current at that moment, and
        // the step carries that role.
        DocumentSignatureStep documentSignatureStep = new DocumentSignatureStep("Id_Signature");
        documentSignatureStep.setActionTitle(selectedDocument.fileName);
        documentSignatureStep.setOptional(false);
        documentSignatureStep.setDocumentConfigured(isDocumentConfigured);
        documentSignatureStep.setTaskResult(lastResult);
        documentSignatureStep.setSelectedDocument(selectedDocument);
        documentSignatureStep.setDocumentRole(getConfiguredDocumentRole());
        return documentSignatureStep;
    }

    /**
     * Return Default Signature Step for no document configuration case
     * @param lastResult
     * @return Step
     */
    private Step createDefaultSignatureStep(TaskResult lastResult) {
        // The default-flow signature step has the result so far, but no document and no role.
        DocumentSignatureStep defaultSignatureStep = new DocumentSignatureStep("Id_Signature");
        defaultSignatureStep.setStepTitle(R.string.rsb_consent);
        defaultSignatureStep.setOptional(false);
        defaultSignatureStep.setDocumentConfigured(isDocumentConfigured);
        defaultSignatureStep.setTaskResult(lastResult);
        return defaultSignatureStep;
    }

    /**
     * Create the participant upload model and attach it to the document step result
     * @param lastResult
     * @param selectedDocument
     */
    private void saveParticipantUpload(TaskResult lastResult, DocumentModel selectedDocument){
        // Replaces the static model on each call, building it from the document id, the
        // participant id taken from the API client and the file name.
        participantUploadModel = new ParticipantDocumentUploadModel();
        participantUploadModel.create(selectedDocument.docId, MainApp.storageComponents.getApiClient().getParticipantId(), selectedDocument.fileName);
        // Attached only when the task result already holds a result for Id_Document; otherwise the
        // model exists only in the static field.
        if (lastResult.getStepResult("Id_Document") != null)
            lastResult.getStepResult("Id_Document").setResultForIdentifier("Id_Participant_Configured_Inputs", participantUploadModel);
    }

    /**
     * set documentrole for configured components
     * @param role
     */
    public void setConfiguredDocumentRole(String role) {
        // Changes what the field checks and later create calls see; steps already built keep the
        // role they were given.
        configuredDocumentRole = role;
    }

    /**
     * get documentrole for configured components
     * @return document role
     */
    public String getConfiguredDocumentRole() {
        return configuredDocumentRole;
    }

    /**
     * get progress for each step
     * @param step
     * @param result
     * @return progress
     */
    @Override
    public Task.TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Search gives 1, the list or no-documents step gives 2, and steps of the built flow use
        // position. Anything else gives 0, and a null step also gives 0 but without logging.
        // Example: the third built step, shown with position 2, reports 2.
        int extraPosition = 0;
        if (step != null) {
            switch (step.getIdentifier()) {
                case "Id_Search_Document":
                    // set progress start point as 1 for searching documents step
                    extraPosition = 1;
                    break;
                case "Id_Document_List":
                case "Id_No_Document":
                    // set progress start point as 2 for document list / no document error step
                    extraPosition = 2;
                    break;
                case "Id_Document":
                case "Id_Initials":
                case "Id_Signature":
                case "Id_Disclaimers":
                case "Id_First_Last_Name":
                case "Id_Parent_Confirmation":
                case "Id_Observer_Confirmation":
                case "Id_Parent_additional_Confirmation":
                case "Id_observer_additional_Confirmation":
                case "Id_Document_Sent":
                case "Id_Document_Complete":
                    // progress follows the position of the current step in the configured steps
                    extraPosition = position + 0;
                    break;
                default:
                    // Id_Form and id_e_signature_document reach this branch, log, and report 0.
                    AppLogger.info(LogTags.DOCUMENTS_TASK, "No condition matched, so default conditon executed.");
            }
        }
        // The second argument is the literal 2 for every step.
        return new Task.TaskProgress(extraPosition, 2);
    }

    /**
     * Get step based on step before and task result.
     * @param step
     * @param result
     * @return step
     */
    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        // A null step starts the flow. Every other step first advances position and then picks the
        // next step from its identifier, mostly by reading stepLayoutsList at the new position.
        Step nextStep;
        // No previous step at the beginning of the task.
        if (step == null) {
            // Start the task with the searching documents step
            nextStep = createSearchingStep();
        } else {
            // The cursor advances before the switch, so the list lookups below return the step
            // after the one just left. Example: leaving the list moves position from -1 to 0,
            // which gives the first built step.
            position = position + 1;
            // Determining the step after other steps in the task
            switch (step.getIdentifier()) {
                case "Id_Search_Document":
                    // Forced to -1 wherever the cursor had drifted, so that leaving the document
                    // list next lands on index 0. The search step is also reached again after a
                    // sent step, an e-signature back move or a refresh.
                    position = -1;
                    // Display the error page when no documents are retrieved else display the document list
                    List<DocumentModel> documentList = (List<DocumentModel>) result.getStepResult("Id_Search_Document").getResultForIdentifier("DOCUMENTS_LIST");
                    // The role is cleared so that the next build starts without a role from an
                    // earlier document.
                    setConfiguredDocumentRole(null);
                    nextStep = ((documentList == null) || (documentList.isEmpty())) ? createNoDocumentsStep() : createDocumentListStep(documentList);
                    break;
                case "Id_Document_List":
                    // Get the selected document from document list step result
                    DocumentModel selectedDocument = (DocumentModel) result.getStepResult("Id_Document_List").getResultForIdentifier("SELECTED_DOCUMENT");

                    // initalize lists and steps
                    resetConfiguredFlags();
                    // Each selection rebuilds from scratch: the flags are cleared, and the role
                    // lists and the step list are replaced.
                    isCareGiverAdditionalConfigured = false;
                    isObserverAdditionalConfigured = false;
                    careGiverFirstFields = new ArrayList<DocumentModel.ConfiguredFields>();
                    careGiverSecondFields = new ArrayList<DocumentModel.ConfiguredFields>();
                    observerFirstFields = new ArrayList<DocumentModel.ConfiguredFields>();
                    observerSecondFields = new ArrayList<DocumentModel.ConfiguredFields>();
                    stepLayoutsList = new ArrayList<>();

                    // creation of the configured document step : for eg. Document step adding fields, Disclaimer step for attestations, confirmation step etc.
                    // for this user only the complete step or the signed document is shown
                    if (MainApp.appComponents.getResourceManager().isStaffUser()) {
                        // Staff users get a one-step list: the complete step for requested
                        // signatures, otherwise a document step. It is read at position, which is
                        // 0 after arriving from a fresh search.
                        if (selectedDocument.mode.equalsIgnoreCase("requestedsignature")) {
                            stepLayoutsList.add(createCompleteStep(result,selectedDocument));
                        }
                        else if (selectedDocument.mode.equalsIgnoreCase("signedbyparticipant") ||
                                selectedDocument.mode.equalsIgnoreCase("signedbypi")) {
                            // Both remaining branches build the same document step whatever the
                            // mode is.
                            stepLayoutsList.add(createDocumentStep(result,selectedDocument));
                        }
                        else {
                            stepLayoutsList.add(createDocumentStep(result,selectedDocument));
                        }
                        nextStep = stepLayoutsList.get(position);
                        break;
                    } else {
                        // collates the list of configured steps for each participant, care giver and observer roles
                        if (selectedDocument.careGiverConfigureList != null && !selectedDocument.careGiverConfigureList.isEmpty()) {
                            // Documents can be configured for multiple roles so check based on roleOrder
                            for (DocumentModel.ConfiguredFields parentFieldsObj : selectedDocument.careGiverConfigureList) {
                                // roleOrder 0 and 1 both count as the first caregiver and 2 as the
                                // second. Example: fields with orders 1, 2 and 1 give two
                                // first-caregiver fields and one second-caregiver field.
                                if (parentFieldsObj.roleOrder == 1 || parentFieldsObj.roleOrder == 0) {
                                    careGiverFirstFields.add(parentFieldsObj);
                                }
                                if (parentFieldsObj.roleOrder == 2) {
                                    careGiverSecondFields.add(parentFieldsObj);
                                }
                            }
                        }

                        if (selectedDocument.observerConfigureList != null && !selectedDocument.observerConfigureList.isEmpty()) {
                            // Documents can be configured for multiple roles so check based on roleOrder
                            for (DocumentModel.ConfiguredFields observerFieldsObj : selectedDocument.observerConfigureList) {
                                // Observers are split the same way: 0 or 1 go to the first list, 2
                                // to the second, and other values go to neither.
                                if (observerFieldsObj.roleOrder == 1 || observerFieldsObj.roleOrder == 0) {
                                    observerFirstFields.add(observerFieldsObj);
                                }
                                if (observerFieldsObj.roleOrder == 2) {
                                    observerSecondFields.add(observerFieldsObj);
                                }
                            }
                        }

                        // resolveDocumentConfigured runs here before any step is built, so
                        // isDocumentConfigured is set for every create call below. Null means a
                        // mode other than requestedsignature, which gets a single document step
                        // with no role.
                        if (resolveDocumentConfigured(selectedDocument) == null) {
                            setConfiguredDocumentRole(null);
                            stepLayoutsList.add(createDocumentStep(result,selectedDocument));
                        }
                        else if (resolveDocumentConfigured(selectedDocument)) {
                            // The upload model is prepared once per configured selection, before
                            // the participant block is built.
                            saveParticipantUpload(result,selectedDocument);
                            if (selectedDocument.participantConfigureList != null && !selectedDocument.participantConfigureList.isEmpty()) {
                                // The role is set before the field checks and create calls,
                                // because both read it.
                                setConfiguredDocumentRole("participant");
                                isParticipantConfigured = true;
                                // Only the first role block to be added puts a leading document
                                // step at index 0, since the list is empty only then.
                                if (stepLayoutsList.isEmpty())
                                    stepLayoutsList.add(createDocumentStep(result,selectedDocument));

                                stepLayoutsList.add(createNameStep(result,selectedDocument));

                                if (hasInitialsFields(selectedDocument))
                                    stepLayoutsList.add(createInitialsStep(result,selectedDocument));

                                if (hasSignatureFields(selectedDocument))
                                    stepLayoutsList.add(createSignatureStep(result,selectedDocument));

                                DocumentStep documentStep = (DocumentStep) createDocumentStep(result,selectedDocument);
                                // pageNumber minus 1 becomes the page index, so a first field on
                                // page 3 opens at index 2. Only the first field in the list sets
                                // the page.
                                documentStep.setPageIndex(selectedDocument.participantConfigureList.get(0).pageNumber - 1);

                                stepLayoutsList.add(documentStep);

                                // Disclaimers are added only in the participant block, after its
                                // document step.
                                if (selectedDocument.disclaimerConfigureList != null && !selectedDocument.disclaimerConfigureList.isEmpty())
                                    stepLayoutsList.add(createDisclaimerStep(result,selectedDocument));
                            }

                            if (careGiverFirstFields != null && !careGiverFirstFields.isEmpty()) {
                                // The first-caregiver role makes the field checks below search
                                // careGiverFirstFields.
                                setConfiguredDocumentRole("caregiver1");
                                isCareGiverConfigured = true;
                                if (stepLayoutsList.isEmpty())
                                    stepLayoutsList.add(createDocumentStep(result, selectedDocument));

                                // The caregiver confirmation appears only when a participant block
                                // comes before it. Its identifier lets navigation skip the rest of
                                // this block if the caregiver declines.
                                if (isParticipantConfigured) {
                                    stepLayoutsList.add(createCareGiverConfirmationStep(result, selectedDocument));
                                }

                                stepLayoutsList.add(createNameStep(result, selectedDocument));

                                if (hasInitialsFields(selectedDocument))
                                    stepLayoutsList.add(createInitialsStep(result, selectedDocument));

                                if (hasSignatureFields(selectedDocument))
                                    stepLayoutsList.add(createSignatureStep(result, selectedDocument));

                                DocumentStep documentStep = (DocumentStep) createDocumentStep(result, selectedDocument);
                                documentStep.setPageIndex(careGiverFirstFields.get(0).pageNumber - 1);

                                stepLayoutsList.add(documentStep);
                            }

                            if (careGiverSecondFields != null && !careGiverSecondFields.isEmpty()) {
                                setConfiguredDocumentRole("caregiver2");
                                // The flag is set just above, so the additional confirmation step
                                // is added whenever second-caregiver fields exist, whether or not
                                // a participant is configured.
                                isCareGiverAdditionalConfigured = true;
                                if (stepLayoutsList.size() == 0)
                                    stepLayoutsList.add(createDocumentStep(result, selectedDocument));

                                if (isCareGiverAdditionalConfigured) {
                                    stepLayoutsList.add(createCareGiverAdditionalConfirmationStep(result, selectedDocument));
                                }

                                stepLayoutsList.add(createNameStep(result, selectedDocument));

                                if (hasInitialsFields(selectedDocument))
                                    stepLayoutsList.add(createInitialsStep(result, selectedDocument));

                                if (hasSignatureFields(selectedDocument))
                                    stepLayoutsList.add(createSignatureStep(result, selectedDocument));

                                // Records only the checkbox-or-text flag; no step is added for
                                // these field types.
                                if (hasCheckboxFields(selectedDocument) || hasTextFields(selectedDocument))
                                    isCareGiverCheckboxOrTextConfigured = true;

                                DocumentStep documentStep = (DocumentStep) createDocumentStep(result, selectedDocument);
                                documentStep.setPageIndex(careGiverSecondFields.get(0).pageNumber - 1);

                                stepLayoutsList.add(documentStep);

                            }

                            if (observerFirstFields != null && !observerFirstFields.isEmpty()) {
                                // The first-observer role makes the field checks below search
                                // observerFirstFields.
                                setConfiguredDocumentRole("observer1");
                                isObserverConfigured = true;
                                if (stepLayoutsList.isEmpty())
                                    stepLayoutsList.add(createDocumentStep(result, selectedDocument));

                                // As with the caregiver, the observer confirmation appears only
                                // after a participant block.
                                if (isParticipantConfigured) {
                                    stepLayoutsList.add(createObserverConfirmationStep(result, selectedDocument));
                                }

                                stepLayoutsList.add(createNameStep(result, selectedDocument));

                                if (hasInitialsFields(selectedDocument))
                                    stepLayoutsList.add(createInitialsStep(result, selectedDocument));

                                if (hasSignatureFields(selectedDocument))
                                    stepLayoutsList.add(createSignatureStep(result, selectedDocument));

                                DocumentStep documentStep = (DocumentStep) createDocumentStep(result, selectedDocument);
                                documentStep.setPageIndex(observerFirstFields.get(0).pageNumber - 1);

                                stepLayoutsList.add(documentStep);
                            }

                            if (observerSecondFields != null && !observerSecondFields.isEmpty()) {
                                setConfiguredDocumentRole("observer2");
                                // As with the second caregiver, setting the flag here means the
                                // additional observer confirmation is added whenever
                                // second-observer fields exist.
                                isObserverAdditionalConfigured = true;
                                if (stepLayoutsList.isEmpty())
                                    stepLayoutsList.add(createDocumentStep(result, selectedDocument));
                                if (isObserverAdditionalConfigured) {
                                    stepLayoutsList.add(createObserverAdditionalConfirmationStep(result, selectedDocument));
                                }

                                stepLayoutsList.add(createNameStep(result, selectedDocument));

                                if (hasInitialsFields(selectedDocument))
                                    stepLayoutsList.add(createInitialsStep(result, selectedDocument));

                                if (hasSignatureFields(selectedDocument))
                                    stepLayoutsList.add(createSignatureStep(result, selectedDocument));

                                if (hasCheckboxFields(selectedDocument) || hasTextFields(selectedDocument))
                                    isObserverCheckboxOrTextConfigured = true;

                                DocumentStep documentStep = (DocumentStep) createDocumentStep(result, selectedDocument);
                                documentStep.setPageIndex(observerSecondFields.get(0).pageNumber - 1);

                                stepLayoutsList.add(documentStep);
                            }

                            // Every configured build ends with the complete step, so its index is
                            // size - 1, which the confirmation jumps rely on. Example: a
                            // participant with initials and signature plus a first caregiver with
                            // only a signature gives Document, Name, Initials, Signature,
                            // Document, Parent confirmation, Name, Signature, Document, Complete.
                            stepLayoutsList.add(createCompleteStep(result,selectedDocument));
                        } else {
                            // An unconfigured requested-signature document gets four fixed steps
                            // ending with a sent step, and no complete step.
                            stepLayoutsList.add(createConsentDocumentStep(selectedDocument));
                            stepLayoutsList.add(createFormNameStep());
                            stepLayoutsList.add(createDefaultSignatureStep(result));
                            stepLayoutsList.add(createDefaultDocumentSentStep());
                        }

                        // position is 0 here when the list step was reached from a fresh search,
                        // so this returns the first built step.
                        nextStep = stepLayoutsList.get(position);
                        break;
                    }
                // After sending, the flow returns to searching, and the flags are cleared; the
                // next search resets position to -1.
                case "Id_Document_Sent":
                    nextStep = createSearchingStep();
                    resetConfiguredFlags();
                    break;

                // Plain list steps return the entry at the advanced cursor. The last entry of a
                // built list is the complete or sent step, whose own cases take over from there.
                case "Id_Signature":
                case "Id_Form":
                case "Id_Document":
                case "Id_Disclaimers":
                case "Id_Initials":
                case "Id_First_Last_Name":
                    nextStep = stepLayoutsList.get(position);
                    break;

                case "id_e_signature_document":
                    // A missing step result or a missing status counts as false; otherwise the
                    // stored status is unboxed as a boolean.
                    boolean eSignatureStatus = (result.getStepResult(step.getIdentifier()) != null)
                            && (result.getStepResult(step.getIdentifier()).getResultForIdentifier("E_SIGNATURE_STATUS") != null) ? (( boolean )
                            result.getStepResult(step.getIdentifier()).getResultForIdentifier("E_SIGNATURE_STATUS")) : false;
                    // The selected document is read again from the list step's result, since no
                    // field holds it.
                    selectedDocument = (DocumentModel) result.getStepResult("Id_Document_List").getResultForIdentifier("SELECTED_DOCUMENT");
                    // Only staff users with a true status stay on e-signature, and the same reused
                    // step is refreshed with the URL from this step's result. Every other case
                    // goes to the sent step.
                    nextStep = MainApp.appComponents.getResourceManager().isStaffUser() && eSignatureStatus ? createESignatureStep(result, selectedDocument, (String)
                            (result.getStepResult(step.getIdentifier()).getResultForIdentifier("E_SIGNATURE_URL_WEB_VIEW"))) : createDocumentSentStep(selectedDocument);
                    break;
                case "Id_Document_Complete":
                    boolean signatureStatus = (result.getStepResult(step.getIdentifier()) != null)
                            && (result.getStepResult(step.getIdentifier()).getResultForIdentifier("E_SIGNATURE_STATUS") != null) ? (( boolean )
                            result.getStepResult(step.getIdentifier()).getResultForIdentifier("E_SIGNATURE_STATUS")) : false;
                    // For staff users with a true status, the complete step hands over to
                    // e-signature, using the web view URL stored in the complete step's result.
                    if (MainApp.appComponents.getResourceManager().isStaffUser() && signatureStatus) {
                        // e-signature status is set, continue with the e-signature step
                        DocumentModel selectedDocumentObj = (DocumentModel) result.getStepResult("Id_Document_List").getResultForIdentifier("SELECTED_DOCUMENT");
                        nextStep = createESignatureStep(result, selectedDocumentObj, (String)
                                (result.getStepResult(step.getIdentifier()).getResultForIdentifier("E_SIGNATURE_URL_WEB_VIEW")));
                    }
                    else {
                        // otherwise the document is sent
                        selectedDocument = (DocumentModel) result.getStepResult("Id_Document_List").getResultForIdentifier("SELECTED_DOCUMENT");
                        // Non-staff users, or a false or missing status, go to the reused sent
                        // step.
                        nextStep = createDocumentSentStep(selectedDocument);
                    }
                    break;

                case "Id_Parent_Confirmation":
                case "Id_Parent_additional_Confirmation":
                case "Id_observer_additional_Confirmation":
                case "Id_Observer_Confirmation":
                    // Expects a Boolean under CONFIRMATION in this confirmation step's result;
                    // unboxing a missing value throws NullPointerException.
                    boolean consentStatus =  (boolean) result.getStepResult(step.getIdentifier()).getResultForIdentifier("CONFIRMATION");
                    // A declined confirmation skips the rest of that role's block, while an
                    // accepted one just takes the next list entry at the advanced cursor.
                    if (!consentStatus) {
                        selectedDocument = (DocumentModel) result.getStepResult("Id_Document_List").getResultForIdentifier("SELECTED_DOCUMENT");
                        if (step.getIdentifier().equals("Id_Parent_Confirmation")) {
                            if (isParticipantConfigured) {
                                if (isObserverConfigured) {
                                    // A declined caregiver with an observer block jumps to the
                                    // observer confirmation, moving position to its index so later
                                    // lookups continue from there. The returned step is newly
                                    // built and also replaces the stored field.
                                    position = stepLayoutsList.indexOf(observerConfirmationStep);
                                    nextStep = createObserverConfirmationStep(result, selectedDocument);
                                } else {
                                    // Without an observer, the flow jumps to the complete step at
                                    // the end of the list.
                                    position = stepLayoutsList.size() - 1;
                                    nextStep = createCompleteStep(result, selectedDocument);
                                }
                            } else {
                                // Returns no next step, because caregiver confirmations are added
                                // only when a participant is configured.
                                nextStep = null;
                            }
                            break;
                        } else if (step.getIdentifier().equals("Id_Parent_additional_Confirmation")) {
                            // Prefers the observer confirmation when the current list contains it.
                            if (isObserverConfigured && stepLayoutsList.contains(observerConfirmationStep)) {
                                position = stepLayoutsList.indexOf(observerConfirmationStep);
                                nextStep = createObserverConfirmationStep(result, selectedDocument);
                            } else if (isObserverConfigured) {
                                // Without an observer confirmation step, continue with the first
                                // observer step, which follows the second caregiver's document step.
                                position = stepLayoutsList.indexOf(careGiverAddConfirmationStep);
                                // Scans forward from the second caregiver's confirmation to the
                                // first Id_Document after it, then moves one past. Example:
                                // confirmation at 5, Name at 6, Signature at 7 and Document at 8
                                // leave position at 9.
                                while (!stepLayoutsList.get(position).getIdentifier().equals("Id_Document"))
                                    position++;
                                position++;
                                nextStep = stepLayoutsList.get(position);
                            } else {
                                position = stepLayoutsList.size() - 1;
                                // With no observer block, a declined second caregiver goes
                                // straight to the complete step.
                                nextStep = createCompleteStep(result, selectedDocument);
                            }
                            break;
                        } else if (step.getIdentifier().equals("Id_observer_additional_Confirmation")) {
                            // A declined second observer leads straight to the complete step,
                            // which is the last step of every configured list.
                            position = stepLayoutsList.size() - 1;
                            nextStep = createCompleteStep(result, selectedDocument);
                        } else {
                            // A declined first observer also goes to the complete step at size -
                            // 1.
                            position = stepLayoutsList.size() - 1;
                            nextStep = createCompleteStep(result, selectedDocument);
                        }
                    }
                    else
                        nextStep = stepLayoutsList.get(position);
                    break;

                default:
                    // Unhandled identifiers, including Id_No_Document, return null.
                    nextStep = null;
            }


        }
        return nextStep;
    }

    /**
     * Get step based on step after and task result
     * @param step
     * @param result
     * @return step
     */
    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        // Null is returned for any identifier not handled, and for the list and no-documents steps
        // unless a refresh was requested.
        Step beforeStep = null;
        if (step != null) {
            // position - 1 is used to get the before step
            position = position - 1;
            // Determining the step before other steps in the task
            switch (step.getIdentifier()) {
                // These steps go back to the previous list entry at the decremented cursor.
                case "Id_Initials":
                case "Id_Signature":
                case "Id_Form":
                case "Id_Disclaimers":
                case "Id_First_Last_Name" :
                case "Id_Parent_additional_Confirmation":
                    beforeStep = stepLayoutsList.get(position);
                    break;
                case "Id_Document":
                    // Below 0 means the first built step was showing, so back leaves the built
                    // flow. The list is rebuilt from the search result and the flags are cleared,
                    // and the next forward move from the list brings position back to 0.
                    if (position < 0) {
                        // back from the first document step returns to the document list
                        List<DocumentModel> documentList = (List<DocumentModel>) result.getStepResult("Id_Search_Document").getResultForIdentifier("DOCUMENTS_LIST");
                        beforeStep = createDocumentListStep(documentList);
                        resetConfiguredFlags();
                    } else {
                        beforeStep = stepLayoutsList.get(position);
                    }
                    break;
                case "Id_observer_additional_Confirmation":
                    // When the second caregiver declined, back returns to that confirmation and
                    // moves position to its index. This path expects that confirmation's result to
                    // hold a Boolean under CONFIRMATION.
                    if (isCareGiverAdditionalConfigured) {
                        boolean consentStatus =  (boolean) result.getStepResult("Id_Parent_additional_Confirmation").getResultForIdentifier("CONFIRMATION");
                        if (!consentStatus) {
                            beforeStep = careGiverAddConfirmationStep;
                            position = stepLayoutsList.indexOf(careGiverAddConfirmationStep);
                        }
                        else
                            beforeStep = stepLayoutsList.get(position);
                    }
                    else
                        beforeStep = stepLayoutsList.get(position);
                    break;
                case "id_e_signature_document":
                    // Back from e-signature restarts at the search step, whose forward case resets
                    // position.
                    beforeStep = createSearchingStep();
                    break;
                case "Id_Parent_Confirmation":
                    // Both branches give the previous list entry.
                    if (isParticipantConfigured) {
                        beforeStep = stepLayoutsList.get(position);
                    }
                    else { beforeStep = stepLayoutsList.get(position); }
                    break;
                case "Id_Observer_Confirmation":
                    if (isParticipantConfigured) {
                        // A declined caregiver made the forward path jump from its confirmation
                        // straight to the observer confirmation, so back returns there and
                        // repositions the cursor. Otherwise the previous entry is used.
                        if (isCareGiverConfigured) {
                            boolean consentStatus =  (boolean) result.getStepResult("Id_Parent_Confirmation").getResultForIdentifier("CONFIRMATION");
                            if (!consentStatus) {
                                beforeStep = careGiverConfirmationStep;
                                position = stepLayoutsList.indexOf(careGiverConfirmationStep);
                            }
                            else
                                beforeStep = stepLayoutsList.get(position);
                        }
                        else beforeStep = stepLayoutsList.get(position);
                    }
                    else {
                        beforeStep = stepLayoutsList.get(position);
                    }
                    break;
                case "Id_Document_Complete":
                    // This first part undoes the jumps to the complete step taken after a declined
                    // confirmation. With both caregiver and observer only the observer's answer is
                    // checked; with only one of them, that one's answer is checked.
                    if (isParticipantConfigured) {
                        if (isCareGiverConfigured) {
                            if (isObserverConfigured) {
                                boolean consentStatus =  (boolean) result.getStepResult("Id_Observer_Confirmation").getResultForIdentifier("CONFIRMATION");
                                if (!consentStatus) {
                                    beforeStep = observerConfirmationStep;
                                    position = stepLayoutsList.indexOf(observerConfirmationStep);
                                }
                                else
                                    beforeStep = stepLayoutsList.get(position);
                            } else {
                                boolean consentStatus = (boolean) result.getStepResult("Id_Parent_Confirmation").getResultForIdentifier("CONFIRMATION");
                                if (!consentStatus) {
                                    beforeStep = careGiverConfirmationStep;
                                    position = stepLayoutsList.indexOf(careGiverConfirmationStep);
                                }
                                else
                                    beforeStep = stepLayoutsList.get(position);
                            }
                        } else if (isObserverConfigured) {
                            boolean consentStatus =  (boolean) result.getStepResult("Id_Observer_Confirmation").getResultForIdentifier("CONFIRMATION");
                            if (!consentStatus) {
                                beforeStep = observerConfirmationStep;
                                position = stepLayoutsList.indexOf(observerConfirmationStep);
                            }
                            else
                                beforeStep = stepLayoutsList.get(position);
                        }
                        else
                            beforeStep = stepLayoutsList.get(position);
                    }
                    else {
                        // Without a participant, non-staff users step back one entry, while staff
                        // users, whose list holds only this step, go back to searching.
                        beforeStep = !MainApp.appComponents.getResourceManager().isStaffUser() ? stepLayoutsList.get(position) : createSearchingStep();
                    }

                    // This second check runs after the first and replaces its choice. A declined
                    // second observer, whose result must exist, or otherwise a declined second
                    // caregiver, sends back to that additional confirmation with position moved to
                    // it. An accepted answer gives the entry at the current cursor.
                    if (isObserverAdditionalConfigured && result.getStepResult("Id_observer_additional_Confirmation") != null){
                        boolean consentStatus =  (boolean) result.getStepResult("Id_observer_additional_Confirmation").getResultForIdentifier("CONFIRMATION");
                        if (!consentStatus) {
                            beforeStep = observeraddConfirmationStep;
                            position = stepLayoutsList.indexOf(observeraddConfirmationStep);
                        }
                        else
                            beforeStep = stepLayoutsList.get(position);
                    }
                    else if (isCareGiverAdditionalConfigured){
                        boolean consentStatus =  (boolean) result.getStepResult("Id_Parent_additional_Confirmation").getResultForIdentifier("CONFIRMATION");
                        if (!consentStatus) {
                            beforeStep = careGiverAddConfirmationStep;
                            position = stepLayoutsList.indexOf(careGiverAddConfirmationStep);
                        }
                        else
                            beforeStep = stepLayoutsList.get(position);
                    }
                    break;

                case "Id_No_Document":
                    String noDocumentLayoutActionItem = (String) result.getStepResult("Id_No_Document").getResultForIdentifier("ACTION_ITEM");
                    // Only an explicit refresh action, compared ignoring case, goes back to
                    // searching; any other action, or none, returns null.
                    if ((noDocumentLayoutActionItem != null) && (noDocumentLayoutActionItem.equalsIgnoreCase("REFRESH_DOCUMENTS")))
                        beforeStep = createSearchingStep();
                    break;
                case "Id_Document_List":
                    // Same rule for the document list: only a refresh action returns to the search
                    // step, whose forward case resets position to -1.
                    String actionItem = (String) result.getStepResult("Id_Document_List").getResultForIdentifier("ACTION_ITEM");
                    if ((actionItem != null) && (actionItem.equalsIgnoreCase("REFRESH_DOCUMENTS")))
                        beforeStep = createSearchingStep();
                    break;
            }

        }
        return beforeStep;
    }
}
