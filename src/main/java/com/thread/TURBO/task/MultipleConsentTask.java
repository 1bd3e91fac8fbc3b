/*
 * Builds ordered consent tasks from cohort and consent resources, then steers quiz navigation
 * while a task runs. buildConsentTasks visits each associated consent of each cohort, plus one
 * extra slot when DataVant is enabled and a datavant_consent resource exists, and
 * addConsentDocumentTask turns each into a list of steps: education visuals, quiz questions with
 * an evaluation step, a document review step, and optional name and signature steps. Each list is
 * registered as a new MultipleConsentTask under name + cohortId + "_" + consentId. At run time,
 * getStepAfterStep scores the quiz after the last question through collectQuizScore, which also
 * gathers and posts answer analytics, and clearQuizResults wipes quiz answers when the quiz is
 * failed. The static documentAndSignatureEnabled flag is written by addConsentDocumentTask and
 * read by addReviewAndSignatureSteps, so it must be set before the step helpers run.
 */
package com.thread.TURBO.task;

import applogger.AppLogger;
import applogger.LogTags;

import android.content.Context;

import app.study3.DisposableHolder;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.CohortSectionModel;
import com.thread.TURBO.model.ConsentQuizModel;
import com.thread.TURBO.model.ConsentSectionModel;
import com.thread.TURBO.model.DatavantModel;
import com.thread.TURBO.model.OnBoardingData;
import com.thread.TURBO.model.QuizAnalyticsModel;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.researchstack.TaskProviderImpl;
import com.thread.TURBO.talberia.utils.TaskProvider;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.ui.layout.ConsentDocumentStep;
import com.thread.TURBO.ui.layout.ConsentFormStep;
import com.thread.TURBO.ui.layout.ConsentQuizEvaluationStep;
import com.thread.TURBO.ui.layout.ConsentQuizQuestionStep;
import com.thread.TURBO.ui.layout.ConsentSignatureStep;
import com.thread.TURBO.ui.layout.ConsentVisualStep;

import java.util.ArrayList;
import java.util.List;

import app.session.PrefKeys;
import app.session.PreferenceCache;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.ResourcePathManager;
import org.talberia.backbone.model.AssociatedConsent;
import org.talberia.backbone.model.Choice;
import org.talberia.backbone.model.Cohort;
import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.model.ConsentDocument;
import org.talberia.backbone.model.ConsentSection;
import org.talberia.backbone.model.ConsentSignature;
import org.talberia.backbone.model.DocumentLanguageProperties;
import org.talberia.backbone.model.DocumentProperties;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.ui.step.layout.ConsentSignatureStepLayout;
import org.talberia.backbone.utils.ObservableUtils;
import org.talberia.backbone.utils.TextUtils;

public class MultipleConsentTask extends OrderedTask
{
    /**
     * Static, so it is shared by every instance and every build, and it holds the value for the
     * consent built most recently. addConsentDocumentTask sets it before calling the step helpers,
     * and addReviewAndSignatureSteps reads it while building.
     */
    private static boolean documentAndSignatureEnabled;
    /**
     * Private, so instances come only from addConsentDocumentTask, which passes a step list it has
     * already assembled.
     */
    private MultipleConsentTask(String identifier, List<Step> steps)
    {
        super(identifier, steps);
    }

    /**
     * Stays null until the last quiz question completes, when getStepAfterStep replaces it with a
     * fresh model. collectQuizScore then fills it and posts it.
     */
    private QuizAnalyticsModel quizAnalyticsModel;

    // Goes through and clears any quiz results that are nested in the task results when continuing
    private void clearQuizResults(TaskResult taskResult, Step step) {
        // A null step ends the recursion.
        if (step == null) {
            return;
        }

        boolean isQuestion = step instanceof ConsentQuizQuestionStep;
        boolean isQuizEvaluationStep = step instanceof ConsentQuizEvaluationStep;

        // Only quiz question and evaluation steps are cleared, and any other step type stops the
        // walk.
        if (isQuestion || isQuizEvaluationStep) {
            taskResult.setStepResultForStepIdentifier(step.getIdentifier(), null);

            // The walk recurses only from question steps, so it clears consecutive questions and
            // then the evaluation step, and stops there. Example: for Q1, Q2, Eval, Review it
            // clears Q1, Q2 and Eval and leaves Review alone. It calls super because the override
            // below would run scoring again on the last question.
            if (isQuestion) {
                clearQuizResults(taskResult, super.getStepAfterStep(step, taskResult));
            }
        }
    }

    /**
     * Builds one consent task for every associated consent of every cohort, plus a Datavant
     * consent task where Datavant is enabled, and registers each one with the task provider.
     */
    public static void buildConsentTasks(Context context, TaskProvider factory, String name)
    {
        // The about resource's consent flag decides whether any consent tasks are built.
        boolean showSDKConsentFormSteps = ((StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(context)).isConsentEnabled();
        // envValue already includes showSDKConsentFormSteps, so the check below returns, and
        // registers no tasks, whenever consent is off or no default resource exists.
        boolean envValue = showSDKConsentFormSteps && MainApp.storageComponents.getResourceProvider().hasDefaultResource(context);
        if(!showSDKConsentFormSteps || !envValue)
        {
            return;
        }

        CohortSectionModel cohortSectionModel = (CohortSectionModel)MainApp.storageComponents.getResourceProvider().getCohortResource().create(context);
        // The DatavantModel is loaded only when a resource named datavant_consent exists, and it
        // stays null otherwise.
        boolean isDatavantConsent = MainApp.storageComponents.getResourceProvider().hasNamedResource(context, "datavant_consent");
        // An empty country code means the extra slot built below produces no steps and registers
        // no task.
        String countryCode = PreferenceCache.getPreferences(true).getString("countryIsoCode2", "");
        DatavantModel datavantModel = null;
        if (isDatavantConsent) {
            datavantModel = ((DatavantModel) MainApp.storageComponents.getResourceProvider().getDatavantResource().create(context));
        }

        // Sorting happens before the lists are read, so slot indexes follow whatever order toSort
        // leaves.
        cohortSectionModel.toSort();
        if (cohortSectionModel.getCohortList() != null) {
            for (Cohort cohort : cohortSectionModel.getCohortList()) {
                cohort.toSort();
                // Check and set the locale string before accessing cohort name
                if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                    // The localized cohort name is keyed by cohortId + "_cohortName" and falls
                    // back to the current name.
                    cohort.cohortName = Sydalio.getString(cohort.cohortId + "_cohortName", cohort.cohortName);
                }
                // There is one slot per associated consent, plus one extra when DataVant is
                // enabled and its resource exists. Example: 3 consents with both conditions true
                // give slots 0 to 3, and slot 3 is the extra one.
                int slotCount = cohort.getAssociatedConsentList().size();
                if (MainApp.appComponents.getResourceManager().isDataVantEnabled() && isDatavantConsent) {
                    slotCount += 1;
                }
                for (int slot = 0; slot < slotCount; slot++) {
                    // Each slot gets a fresh list, so each registered task owns its own steps.
                    List<Step> steps = new ArrayList<>();
                    if (slot == cohort.getAssociatedConsentList().size()) {
                        // The extra slot builds only when the stored country code equals "US",
                        // ignoring case. Otherwise the slot adds nothing and no task is registered
                        // for it.
                        if (MainApp.appComponents.getResourceManager().isDataVantEnabled() && !TextUtils.isEmpty(countryCode) && countryCode.equalsIgnoreCase("US")) {
                            // Only the first meta and first data entries are used. The meta's
                            // consentName is overwritten with the localized form title before
                            // building.
                            datavantModel.getDatavantConsentMeta().get(0).consentName = Sydalio.getString(PreferenceCache.get(PrefKeys.appContext), R.string.datavant_consent_form_title);
                            addConsentDocumentTask(datavantModel.getDatavantConsentData().get(0), steps, datavantModel.getDatavantConsentMeta().get(0), factory, name, cohort, true);
                        }
                    } else {
                        AssociatedConsent associatedConsent = cohort.getAssociatedConsentList().get(slot);

                        // Null entries and entries without a consentId are skipped, so they
                        // register no task.
                        if (associatedConsent != null && associatedConsent.consentId != null) {
                            // Check and set the locale string before accessing consent name
                            if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                                // The localized consent name is keyed by consentId +
                                // "_consentName" and falls back to the current name.
                                associatedConsent.consentName = Sydalio.getString(associatedConsent.consentId + "_consentName", associatedConsent.consentName);
                            }
                            // The consent's own section resource is loaded by consentId, and the
                            // result is built as a regular consent, not the extra slot.
                            addConsentDocumentTask((ConsentSectionModel) MainApp.storageComponents.getResourceProvider().getConsentResource(associatedConsent.consentId).create(context), steps, associatedConsent, factory, name, cohort, false);
                        }
                    }
                }
            }
        }
    }
    /**
     * Assembles the steps for one consent in order: education, quiz, document review, then name
     * form and signature. It configures the shared ConsentDocument and signature requirements
     * first, then registers the finished task under name + cohortId + "_" + consentId.
     */
    private static void addConsentDocumentTask(ConsentSectionModel consentSectionModel, List<Step> steps, AssociatedConsent associatedConsent, TaskProvider factory, String name, Cohort cohort, boolean isDatavant)
    {
        // The context comes from the preference cache, not from the caller's context.
        Context context = PreferenceCache.get(PrefKeys.appContext);
        String participant = Sydalio.getString(context.getResources(),R.string.label_participant);
        // Participant signature for the consent document
        ConsentSignature consentSignature = new ConsentSignature("participant",participant, null);
        // This per-language list is consulted only when the model has no single
        // DocumentProperties.
        List<DocumentLanguageProperties> listOfDocumentLanguageProperties = consentSectionModel.getListOfdocumentProperties();

        List<ConsentDisclaimerData> listOfdisclaimers = consentSectionModel.getListOfDisclaimers();
        // Disclaimers get a translated body only when Sydalio is enabled. The key is disclaimerID
        // plus "_disclaimer".
        if (listOfdisclaimers != null && !listOfdisclaimers.isEmpty() && MainApp.storageComponents.getApiClient().isSydalioEnable()) {
            for(int k = 0; k < listOfdisclaimers.size(); k++) {
                ConsentDisclaimerData consentDisclaimerData = listOfdisclaimers.get(k);
                consentDisclaimerData.setTranslatedBody(Sydalio.getString(consentDisclaimerData.getDisclaimerID() + "_disclaimer", consentDisclaimerData.getDisclaimerBody()));
            }
        }

        // When documentProperties is present, it decides both the signature requirements and the
        // html document name further down.
        DocumentProperties documentProperties = consentSectionModel.getDocumentProperties();
        String pdf = "";
        if(documentProperties == null)
        {
            // An empty stored languageId skips the language match, so pdf stays "" and the
            // signature keeps its defaults.
            String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
            if (!languageId.equals("")) {
                if(listOfDocumentLanguageProperties != null)
                {
                    for (DocumentLanguageProperties documentLanguageProperties : listOfDocumentLanguageProperties)
                    {
                        String languageIdFromlist = documentLanguageProperties.getLanguage().getLanguageId();
                        // On a match, the signature requirements come from that language entry. If
                        // several entries match, the last one wins.
                        if (languageIdFromlist.equals(languageId))
                        {
                            consentSignature.setRequiresSignatureImage(documentLanguageProperties.requiresSignature);
                            consentSignature.setRequiresName(documentLanguageProperties.requiresName);
                            consentSignature.setRequiresBirthDate(documentLanguageProperties.requiresBirthdate);
                            if (!languageIdFromlist.isEmpty()) {
                                // One specific language id uses the bare html document name. Every
                                // other id gets "_" + languageCulture appended, e.g. document
                                // "consent" with culture "fr-FR" becomes "consent_fr-FR".
                                if (languageIdFromlist.equals("ca0af64b-9a40-11e9-8a9c-12046093208c")) {
                                    pdf = documentLanguageProperties.getHtmlDocument();

                                } else {
                                    pdf = documentLanguageProperties.getHtmlDocument() + "_" + documentLanguageProperties.getLanguage().languageCulture;

                                }
                            }
                        }
                    }
                }
            }
        }

        List<ConsentSection> sections = consentSectionModel.getSections();

        ConsentQuizModel consentQuizModel = consentSectionModel.getQuiz();

        // These calls overwrite any requirements that a language entry might have set.
        if(documentProperties != null)
        {
            consentSignature.setRequiresSignatureImage(documentProperties.requiresSignature());
            consentSignature.setRequiresName(documentProperties.requiresName());
            consentSignature.setRequiresBirthDate(documentProperties.requiresBirthdate());
        }


        ConsentDocument consentDocument = new ConsentDocument();
        // With isDatavant set, the document gets the DataVant title and review reason and is
        // flagged for DataVant, and later steps read that flag to choose their paths and texts.
        if(isDatavant)
        {
            consentDocument.setTitle(Sydalio.getString(context.getResources(),R.string.datavant_consent_form_title));
            consentDocument.setSignaturePageTitle(R.string.datavant_consent_form_title);
            consentDocument.setConsentForDataVant(true);
            consentDocument.setTitle(Sydalio.getString(PreferenceCache.get(PrefKeys.appContext), R.string.datavant_consent_form_title));
            consentDocument.setSignaturePageContent(Sydalio.getString(context.getResources(), R.string.rsb_datavant_review_reason));
        }
        else
        {   //data for consent
            consentDocument.setTitle(Sydalio.getString(context.getResources(),R.string.rsb_consent_form_title));
            consentDocument.setSignaturePageTitle(R.string.rsb_consent_form_title);
            consentDocument.setConsentForDataVant(false);
            consentDocument.setSignaturePageContent(Sydalio.getString(context.getResources(), R.string.rsb_consent_signature_content));
        }

        // Both the education steps and the review content read the sections and signature from
        // this document, so they must be set before the helpers run.
        consentDocument.setSections(sections);
        consentDocument.addSignature(consentSignature);
        // A top-level html document name takes precedence over any language-derived one. With
        // neither source, pdf remains "".
        if(documentProperties != null)
        {
            pdf = documentProperties.getHtmlDocument();
        }

        if (associatedConsent != null) {
            // The html file path combines the pdf name with this consent's id.
            consentDocument.setHtmlFilePath(MainApp.storageComponents.getResourceProvider().generatePath(6,pdf,associatedConsent.consentId));
        }

        // Use the consent's per-step flags when it provides them.
        if (associatedConsent.documentAndSignatureEnabled != null) {
            documentAndSignatureEnabled = true;
        } else {
            documentAndSignatureEnabled = false;
        }

        // Example: name "task_", cohortId "c1" and consentId "k9" give "task_c1_k9". The same id
        // is given to the review step and used as the registry key.
        String documentAndSignatureConsentId = name + cohort.cohortId +"_"+associatedConsent.consentId;

        // With flags present, education steps need educationEnabled, quiz steps need both
        // educationEnabled and comprehensionEnabled, and review plus signature steps need
        // documentAndSignatureEnabled to be true.
        if (documentAndSignatureEnabled) {
            if(associatedConsent.educationEnabled) {
                addEducationSteps(context, associatedConsent, consentDocument, steps, associatedConsent.consentId);
                //For Comprehension/Quiz Questions steps if Education is enabled.
                if(associatedConsent.comprehensionEnabled) {
                    addQuizSteps(associatedConsent, consentQuizModel, steps, isDatavant);
                }
            }
            // This unboxes the Boolean flag, which is known to be non-null here because the static
            // flag was set from that same null check.
            if(associatedConsent.documentAndSignatureEnabled) {
                addReviewAndSignatureSteps(context,associatedConsent, consentDocument, steps,listOfdisclaimers, documentAndSignatureConsentId, factory, isDatavant);
            }
        }else {
            // Without per-consent flags, all three step groups are always added.
            addEducationSteps(context, associatedConsent, consentDocument, steps, associatedConsent.consentId);
            addQuizSteps(associatedConsent, consentQuizModel, steps, isDatavant);
            addReviewAndSignatureSteps(context,associatedConsent, consentDocument, steps,listOfdisclaimers, documentAndSignatureConsentId, factory, isDatavant);

        }
        ((TaskProviderImpl) factory).putTask(documentAndSignatureConsentId, new MultipleConsentTask(documentAndSignatureConsentId, steps));

    }



    /**
     * Walks quiz steps recursively from the first question and counts wrong answers. It stops at
     * the first step that is not a question or has no result, and at that point posts any
     * collected analytics. Example: Q1 right, Q2 wrong and Q3 wrong return 2.
     */
    private int collectQuizScore(TaskResult taskResult, Step step, int score) {
        if (!(step instanceof ConsentQuizQuestionStep) || taskResult.getStepResult(step.getIdentifier()) == null) {
            // Analytics are posted only when at least one non-instruction answer was gathered, and
            // the model is handed to the API client before submission.
            if (quizAnalyticsModel.onBoardingData != null && !quizAnalyticsModel.onBoardingData.isEmpty()) {
                MainApp.storageComponents.getApiClient().setQuizAnalytics(quizAnalyticsModel);
                submitQuizAnalytics();
            }
            return score;
        }

        ConsentQuizQuestionStep questionStep = (ConsentQuizQuestionStep) step;
        ConsentQuizModel.QuizQuestion quizQuestion = questionStep.getQuestion();

        // Instruction steps add no analytics entry, but their Boolean result is still checked
        // below.
        if (!quizQuestion.getType().equalsIgnoreCase("instruction")) {
            // The chosen answer is read from the nested result keyed "SELECTED_CHOICE_" + question
            // identifier.
            Choice selectedChoice = (Choice) taskResult.getStepResult(step.getIdentifier())
                    .getResultForIdentifier("SELECTED_CHOICE_" + quizQuestion.getIdentifier());
            String repeatableIndicator;
            // The indicator comes from the question step's DataVant flag, which addQuizSteps set
            // from isDatavant.
            if ((step instanceof ConsentQuizQuestionStep || step instanceof ConsentQuizEvaluationStep) && questionStep.isConsentForDataVant()) {
                repeatableIndicator = "datavant";
            } else {
                repeatableIndicator = "econsent";
            }
            OnBoardingData onBoardingData = new OnBoardingData(quizQuestion.getIdentifier(), quizQuestion.getType(), repeatableIndicator, quizQuestion.getPrompt(),
                    selectedChoice.getText(), step.getDisplayQuestionTitle(), selectedChoice.getDisplayText());
            quizAnalyticsModel.onBoardingData.add(onBoardingData);
        }

        // Each question step's result holds a Boolean for correctness, and false adds one to the
        // wrong-answer count.
        StepResult<Boolean> stepResult = (StepResult<Boolean>) taskResult.getStepResult(step.getIdentifier());
        boolean isCorrect = stepResult.getResult();
        if (!isCorrect) {
            score++; // increase wrong question count.
        }
        // The walk uses super so it moves to the next step without re-entering the overridden
        // navigation.
        return collectQuizScore(taskResult, super.getStepAfterStep(step, taskResult), score);
    }

        /**
         * Always adds the document review step. It then adds a name and birthdate form and a
         * signature step, depending on the static flag, digitalSignatureEnabled and the signature
         * requirements.
         */
        private static void addReviewAndSignatureSteps(Context context,AssociatedConsent associatedConsent,
                                                   ConsentDocument consentDocument, List<Step> steps, List<ConsentDisclaimerData> listOfdisclaimers, String identifier,
                                                   TaskProvider factory, boolean isDatavant) {
            consentDocument.getHtmlReviewContent();
            // Datavant consents use the Datavant form title as consent name
            if(isDatavant) {
                // The DataVant form title replaces the consent name, so it becomes the action
                // title of every step added here.
                associatedConsent.consentName = Sydalio.getString(context, R.string.datavant_consent_form_title);
            }

            // Step identifiers are fixed strings, which is workable because each task has its own
            // step list.
            ConsentDocumentStep consentViewStep = new ConsentDocumentStep("consent_review_doc");
            consentViewStep.setTaskId(identifier);
            consentViewStep.setTaskProvider(factory);
            String htmlPath;
            // DataVant reviews use their own agreement path with no consent id, while other
            // consents pass their consentId.
            if(consentDocument.isConsentForDataVant())
            {
                 htmlPath = MainApp.storageComponents.getResourceProvider().generatePath(10, "datavantAgreement", null);
            }
            else{
                 htmlPath = MainApp.storageComponents.getResourceProvider().generatePath(8, "agreement", associatedConsent.consentId);

            }
            consentViewStep.setHtmlPath(htmlPath);
            consentViewStep.setActionTitle(associatedConsent.consentName);
            consentViewStep.setConsentforDataVant(consentDocument.isConsentForDataVant());
            // The review step gets the disclaimers translated earlier when Sydalio is enabled.
            consentViewStep.setAssociatedConsentDisclaimer(listOfdisclaimers);
            //check if message is consent
            if(consentDocument.isConsentForDataVant()){
                consentViewStep.setConfirmMessage(Sydalio.getString(context,R.string.rsb_datavant_review_reason));
            }
            else{
                consentViewStep.setConfirmMessage(Sydalio.getString(context,R.string.rsb_consent_review_reason));
            }

            steps.add(consentViewStep);

            // The static flag reflects the consent whose addConsentDocumentTask call is running.
            // With flags present, the form and signature steps also require
            // digitalSignatureEnabled.
            if (documentAndSignatureEnabled) {
                if(associatedConsent.digitalSignatureEnabled) {
                   // check digital signature and add steps for it
                    boolean nameAndBirthdate = consentDocument.getSignature(0).requiresName();
                    boolean birthDate = consentDocument.getSignature(0).requiresBirthDate();
                    // The form step is added when either the name or the birthdate is required.
                    if (nameAndBirthdate || birthDate) {
                        ConsentFormStep formStep = new ConsentFormStep("ID_FORM");
                        formStep.setStepTitle(R.string.rsb_agreement);
                        formStep.setActionTitle(associatedConsent.consentName);
                        formStep.setConsentForDataVant(consentDocument.isConsentForDataVant());
                        formStep.setOptional(false);
                        steps.add(formStep);
                    }

                    // The signature step is added only when a signature image is required. Both
                    // checks read the single signature added in addConsentDocumentTask.
                    if (consentDocument.getSignature(0).requiresSignatureImage()) {
                        ConsentSignatureStep signatureStep = new ConsentSignatureStep("ID_SIGNATURE");
                        signatureStep.setStepTitle(R.string.rsb_agreement);
                        signatureStep.setActionTitle(associatedConsent.consentName);
                        signatureStep.setTitle(Sydalio.getString(context.getResources(), R.string.rsb_consent_signature_title));
                        signatureStep.setConsentForDataVant(consentDocument.isConsentForDataVant());
                        if(consentDocument.isConsentForDataVant())
                        {
                            signatureStep.setText(Sydalio.getString(context, R.string.pw_consent_sign));
                        }
                        else{
                            signatureStep.setText(Sydalio.getString(context.getResources(), R.string.rsb_consent_signature_instruction));
                        }
                        signatureStep.setOptional(false);
                        // The signature date format comes from the document's signature.
                        signatureStep.setSignatureDateFormat(consentDocument.getSignature(0).getSignatureDateFormatString());
                        signatureStep.setStepLayoutClass(ConsentSignatureStepLayout.class);
                        signatureStep.setAssociatedConsentDisclaimer(listOfdisclaimers);
                        steps.add(signatureStep);
                    }
                }
            } else {

                // Without per-consent flags, the same form and signature rules apply, with no
                // digitalSignatureEnabled check.
                boolean nameAndBirthDate = consentDocument.getSignature(0).requiresName();
                boolean birthDate = consentDocument.getSignature(0).requiresBirthDate();
                if (nameAndBirthDate || birthDate) {
                    ConsentFormStep formStep = new ConsentFormStep("ID_FORM");
                    formStep.setStepTitle(R.string.rsb_agreement);
                    formStep.setActionTitle(associatedConsent.consentName);
                    formStep.setOptional(false);
                    formStep.setConsentForDataVant(consentDocument.isConsentForDataVant());
                    steps.add(formStep);
                }

                if (consentDocument.getSignature(0).requiresSignatureImage()) {
                    ConsentSignatureStep signatureStep = new ConsentSignatureStep("ID_SIGNATURE");
                    signatureStep.setStepTitle(R.string.rsb_agreement);
                    signatureStep.setActionTitle(associatedConsent.consentName);
                    signatureStep.setTitle(Sydalio.getString(context.getResources(), R.string.rsb_consent_signature_title));
                    signatureStep.setConsentForDataVant(consentDocument.isConsentForDataVant());
                    if(consentDocument.isConsentForDataVant())
                    {
                        signatureStep.setText(Sydalio.getString(context, R.string.pw_consent_sign));
                    }
                    else{
                        signatureStep.setText(Sydalio.getString(context.getResources(), R.string.rsb_consent_signature_instruction));
                    }
                    signatureStep.setOptional(false);
                    signatureStep.setSignatureDateFormat(consentDocument.getSignature(0).getSignatureDateFormatString());
                    signatureStep.setStepLayoutClass(ConsentSignatureStepLayout.class);
                    signatureStep.setAssociatedConsentDisclaimer(listOfdisclaimers);
                    steps.add(signatureStep);
                }
            }
        }

    /**
     * Adds one question step per quiz question, followed by a single evaluation step.
     * getStepAfterStep depends on the evaluation directly following the last question.
     */
    private static void addQuizSteps(AssociatedConsent associatedConsent, ConsentQuizModel consentQuizModel, List<Step> steps, boolean isDatavant) {

        // A consent with no quiz gets no quiz steps, so getStepAfterStep never reaches its scoring
        // path for that task.
        if (consentQuizModel == null) {
            AppLogger.debug(LogTags.CONSENT, "No quiz specified in consent json, skipping");
            return;
        }

        for (int i = 0; i < consentQuizModel.getQuestions().size(); i++) {
            ConsentQuizModel.QuizQuestion quiz = consentQuizModel.getQuestions().get(i);
            ConsentQuizQuestionStep consentQuizStep = new ConsentQuizQuestionStep(quiz);
            consentQuizStep.setActionTitle(associatedConsent.consentName);
            consentQuizStep.setConsentForDataVant(isDatavant);
            steps.add(consentQuizStep);
        }
        // The evaluation step keeps the quiz model, which getStepAfterStep uses to find the first
        // question again.
        ConsentQuizEvaluationStep consentQuizEvaluationStep = new ConsentQuizEvaluationStep("ID_QUIZ_RESULT", consentQuizModel);
        consentQuizEvaluationStep.setActionTitle(associatedConsent.consentName);
        consentQuizEvaluationStep.setConsentForDataVant(isDatavant);
        steps.add(consentQuizEvaluationStep);
    }

    /**
     * Adds one visual step per document section. Before building a section's step, it replaces the
     * section's html content name with the text loaded from the resource path.
     */
    private static void addEducationSteps(Context context, AssociatedConsent associatedConsent, ConsentDocument consentDocument, List<Step> steps, String consentId) {
        int signatureItemsSize = consentDocument.getSections().size();
        for (int i = 0; i < signatureItemsSize; i++) {
            ConsentSection section = consentDocument.getSections().get(i);

            if(!TextUtils.isEmpty(section.getHtmlContent()))
            {
                String path = MainApp.storageComponents.getResourceProvider().generatePath(7,section.getHtmlContent(),consentId);
                try
                {
                    // If loading fails, the error is logged and the section keeps the name it
                    // already had.
                    section.setHtmlContent(ResourcePathManager.getResourceAsString(context, path));
                }
                catch (Exception e)
                {
                    AppLogger.errorClassThrowable(ConsentTask.class, e);
                }
            }



            // Step ids are "consent_" plus the section index, e.g. consent_0, consent_1.
            ConsentVisualStep step = new ConsentVisualStep("consent_" + i);
            step.setSection(section);
            step.setConsentForDataVant(consentDocument.isConsentForDataVant());
            step.getSection().setConsentId(associatedConsent.consentId);
            step.setActionTitle(associatedConsent.consentName);
            // The button defaults to Next, the last section gets Done, and an Overview section
            // always keeps Next. Example: with 3 sections, section 2 gets Done unless it is an
            // Overview.
            String title = Sydalio.getString(context, R.string.rsb_next);
            if(section.getType() == ConsentSection.Type.Overview){
                title = Sydalio.getString(context, R.string.rsb_next);
            }
            else if (i == signatureItemsSize - 1) {
                title = Sydalio.getString(context,R.string.rsb_done);
            }

            step.setNextButtonString(title);
            steps.add(step);

        }
    }

    private static void handleResponse(DataResponse response) throws Exception {

    }

    /**
     * Errors from the analytics post are only logged, and navigation is not affected.
     */
    private void handleError(Throwable error) throws Exception {
        AppLogger.errorClassThrowable(this.getClass(), error);
    }

    /**
     * The analytics are posted under the consent id that the API client currently holds, not the
     * id of this task.
     */
    private void submitQuizAnalytics()
    {
        // Sends the collected quiz answers for the current consent.
        if(MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId != null){
            // The subscription is kept in DisposableHolder, and the response is passed to
            // handleResponse.
            DisposableHolder.addDisposable(MainApp.storageComponents.getApiClient().postQuizResult(MainApp.storageComponents.getApiClient().getAssociatedConsent().consentId, quizAnalyticsModel)
                    .compose(ObservableUtils.applyDefault())
                    .subscribe(response -> handleResponse(response), error -> this.handleError(error)));
        }
    }
    @Override
    public
    Step getStepAfterStep(Step step, TaskResult result) {
        if (step == null) {
            return super.getStepAfterStep(step, result);
        }

        if (step instanceof ConsentQuizQuestionStep) {
            Step stepAfter = super.getStepAfterStep(step, result);
            // Any step after a question other than the evaluation step means more questions
            // remain, so navigation proceeds normally.
            if (!(stepAfter instanceof ConsentQuizEvaluationStep)) {
                // There are more questions
                return stepAfter;
            }

            // Quiz has been completed, so show results.
            ConsentQuizEvaluationStep consentQuizEvaluationStep = (ConsentQuizEvaluationStep) stepAfter;
            ConsentQuizModel quiz = consentQuizEvaluationStep.getQuiz();
            // Scoring starts from the step whose identifier matches the first quiz question.
            ConsentQuizQuestionStep quizQuestionStep = (ConsentQuizQuestionStep) getStepWithIdentifier(
                    quiz.getQuestions().get(0).getIdentifier());
            // A fresh model is made on each quiz completion, so answers from earlier attempts are
            // not carried into the next post.
            quizAnalyticsModel = new QuizAnalyticsModel();
            quizAnalyticsModel.onBoardingData = new ArrayList<>();
            int totalFailedTries = collectQuizScore(result, quizQuestionStep, 0);
            // The evaluation step receives the wrong-answer count and decides pass or fail from
            // it.
            consentQuizEvaluationStep.setIncorrectAnswers(totalFailedTries);
            return consentQuizEvaluationStep;
        } else if (step instanceof ConsentQuizEvaluationStep) {
            ConsentQuizEvaluationStep consentQuizEvaluationStep = (ConsentQuizEvaluationStep) step;
            if (consentQuizEvaluationStep.isQuizPassed()) {
                // We're done!
                return super.getStepAfterStep(step, result);
            }

            // Failed! Need to go back and try again
            ConsentQuizModel quiz = consentQuizEvaluationStep.getQuiz();
            // The first question is found by identifier so its results, and those that follow, can
            // be cleared before the retry.
            Step firstStepInQuiz = getStepWithIdentifier(quiz.getQuestions().get(0).getIdentifier());
            clearQuizResults(result, firstStepInQuiz);

            // Either restart the whole task or go back to the first quiz question
            if (consentQuizEvaluationStep.isRestartFromBeginning()) {
                consentQuizEvaluationStep.setRetryMode(0);
                return getSteps().get(0);
            } else {
                consentQuizEvaluationStep.setRetryMode(1);
            }

            return firstStepInQuiz;
        } else {
            return super.getStepAfterStep(step, result);
        }
    }

}
