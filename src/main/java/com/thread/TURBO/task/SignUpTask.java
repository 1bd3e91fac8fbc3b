/*
 * Runs the account sign-up flow as a sequence of steps chosen at runtime from the current step's
 * identifier and earlier answers. The Context constructor reads the study's onboarding type (by
 * invitation or open enrollment) and whether any Validic apps are configured, and builds the
 * eligibility questions step. These values then steer both getStepAfterStep and getStepBeforeStep.
 * Verification steps are built from answers already stored in the TaskResult, choosing email or
 * phone and Cognito or non-Cognito variants from app-wide settings. Passcode steps depend on
 * whether a PIN is already stored, and getProgressOfCurrentStep maps identifiers to fixed
 * positions out of 12.
 */
package com.thread.TURBO.task;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.events.Events;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.model.validic.ValidicLocalAppsList;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

import app.session.PrefKeys;
import app.session.PreferenceCache;

public class SignUpTask extends OnboardingTask {

    /**
     * Set by the Context constructor and marked non-optional; the no-argument constructor leaves
     * it null.
     */
    private Step eligibilityQuestionsStep;

    /**
     * These flags are fixed at construction and steer both forward and backward routing; the
     * no-argument constructor leaves all three false.
     */
    private boolean isByInvitation;
    private boolean isOpenEnrollment;
    private boolean isValidicRequire;

    public SignUpTask(Context context) {
        super("TaskProvider.TASK_ID_SIGN_UP");
        this.eligibilityQuestionsStep = getEligibilityQuestionsStep(context);

        StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(context);
        // The onboarding type is compared case-insensitively. A type matching neither value leaves
        // both flags false, in which case the EULA case sets no next step.
        isByInvitation = "ByInvitation".equalsIgnoreCase(studyModel.getOnBoardType());
        isOpenEnrollment = "OpenEnrollment".equalsIgnoreCase(studyModel.getOnBoardType());

        ValidicLocalAppsList validicList = (ValidicLocalAppsList) MainApp.storageComponents.getResourceProvider().getValidicAppsResource().create(context);
        // Any non-zero number of configured Validic apps inserts the Validic instruction step
        // between registration and account verification.
        isValidicRequire = validicList.size() != 0;
    }

    private Step getEligibilityQuestionsStep(Context context) {
        // Called from the Context constructor while the field is still null, so the step is
        // created once through the eligibility questions component.
        if (eligibilityQuestionsStep == null) {
            eligibilityQuestionsStep = MainApp.appComponents.eligibilityQuestions().createStep(context);
            eligibilityQuestionsStep.setOptional(false);
        }
        return eligibilityQuestionsStep;
    }

    /**
     * An EmailChange result takes precedence, then Registration, then verify_phone_code_step; a
     * null result, or one with none of these, returns null.
     */
    private Step getAccountVerificationStep(TaskResult taskResult) {
        Step accountVerificationStep = null;
        if (taskResult != null && taskResult.getStepResult("EmailChange") != null) {
            // After an email change, the new address from EmailChange is paired with the password
            // entered at Registration, so the Registration result must also be present.
            String emailId = taskResult.getStepResult("EmailChange").getResultForIdentifier("ID_EMAIL").toString();
            String password = taskResult.getStepResult("Registration").getResultForIdentifier("ID_PASSWORD").toString();
            String userName = getUsername(taskResult, "Registration");
            accountVerificationStep = createEmailVerificationStep(emailId, password, userName);
        } else if (taskResult != null && taskResult.getStepResult("Registration") != null) {
            String userName = getUsername(taskResult, "Registration");
            // Phone verification reads the country code and number from registration; the Cognito
            // variant also carries the username and password, while the other variant needs only
            // the phone details.
            if (MainApp.appComponents.getResourceManager().isPhoneVerification()) {
                String countryCode = taskResult.getStepResult("Registration")
                        .getResultForIdentifier("ID_COUNTRY_CODE").toString();
                String phoneNumber = taskResult.getStepResult("Registration")
                        .getResultForIdentifier("ID_PHONE_NUMBER").toString();
                if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                    String password = taskResult.getStepResult("Registration").getResultForIdentifier("ID_PASSWORD").toString();
                    accountVerificationStep = createCognitoPhoneVerificationStep(userName, password, countryCode, phoneNumber);
                } else {
                    accountVerificationStep = createPhoneVerificationStep(countryCode, phoneNumber);
                }
            } else {
                String emailId = taskResult.getStepResult("Registration").getResultForIdentifier("ID_EMAIL").toString();
                String password = taskResult.getStepResult("Registration").getResultForIdentifier("ID_PASSWORD").toString();
                accountVerificationStep = createEmailVerificationStep(emailId, password, userName);
            }
        } else if (taskResult != null && taskResult.getStepResult("verify_phone_code_step") != null) {
            String userName = getUsername(taskResult, "verify_phone_code_step");
            String password = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_PASSWORD").toString();
            String countryCode = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_COUNTRY_CODE").toString();
            String phoneNumber = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_PHONE_NUMBER").toString();
            if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
                accountVerificationStep = createCognitoPhoneVerificationStep(userName, password, countryCode, phoneNumber);
            } else {
                accountVerificationStep = createPhoneVerificationStep(countryCode, phoneNumber);
            }
        }

        return accountVerificationStep;
    }

    private String getUsername(TaskResult taskResult, String identifier) {
        // A username is read only when Cognito auth is enabled; otherwise the empty string is
        // returned and passed to the verification step builders.
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            return taskResult.getStepResult(identifier).getResultForIdentifier("ID_USERNAME").toString();
        }
        return "";
    }

    private Step getPhoneCodeVerifiedStep(TaskResult taskResult) {
        // The confirmation step is built from the code-entry step's answers, including the entered
        // PIN; the Cognito variant also needs the username and password stored there.
        String countryCode = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_COUNTRY_CODE").toString();
        String phoneNumber = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_PHONE_NUMBER").toString();
        String pinCode = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_PINCODE").toString();

        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            String userName = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_USERNAME").toString();
            String password = taskResult.getStepResult("verify_phone_code_step").getResultForIdentifier("ID_PASSWORD").toString();
            return createCognitoVerificationConfirmationStep(userName, password, countryCode, phoneNumber, pinCode);
        } else {
            return createVerificationConfirmationStep(countryCode, phoneNumber, pinCode);
        }
    }

    private Step getPhoneVerificationStep(TaskResult taskResult) {
        // Reads the PhoneVerification answers to build the step where the user enters the code
        // sent to that number.
        String countryCode = taskResult.getStepResult("PhoneVerification").getResultForIdentifier("ID_COUNTRY_CODE").toString();
        String phoneNumber = taskResult.getStepResult("PhoneVerification").getResultForIdentifier("ID_PHONE_NUMBER").toString();
        if (MainApp.storageComponents.getApiClient().isCognitoAuthEnable()) {
            String userName = taskResult.getStepResult("PhoneVerification").getResultForIdentifier("ID_USERNAME").toString();
            String password = taskResult.getStepResult("PhoneVerification").getResultForIdentifier("ID_PASSWORD").toString();
            return createCognitoVerifyPhoneCodeStep(countryCode, phoneNumber, userName, password);
        } else {
            return createVerifyPhoneCodeStep(countryCode, phoneNumber);
        }
    }

    private boolean hasPinCode() {
        // The context comes from the preference cache rather than from a parameter; the result
        // decides between the passcode creation and passcode saved steps.
        Context context = PreferenceCache.get(PrefKeys.appContext);
        return MainApp.storageComponents.getStorageAccess().hasPinCode(context);
    }

    @Override
    public Task.TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        // Steps that fill the same slot share a number: EULA and both invitation verification
        // steps report 2, and Eligible and Ineligible report 3. Identifiers not listed, such as
        // EligibilityQuestionsStep and InvitationYesNo, report 0 out of 12.
        int current = 0;
        if (step != null) {
            switch (step.getIdentifier()) {
                case "InvitationCode":
                    current = 1;
                    break;
                case "InvitationVerification":
                case "InvitationVerificationOfPhone":
                case "EULA":
                    current = 2;
                    break;
                case "Eligible":
                case "Ineligible":
                    current = 3;
                    break;
                case "Registration":
                    current = 4;
                    break;
                case "ValidicInstruction":
                    current = 5;
                    break;
                case "PhoneVerification":
                case "EmailVerification":
                    current = 6;
                    break;
                case "PassCodeCreation":
                    current = 7;
                    break;
                case "EmailChange":
                    current = 8;
                    break;
                case "PassCodeSavedStep":
                    current = 9;
                    break;
                case "verify_phone_code_step":
                    current = 10;
                    break;
                case "VerificationConfirmationStep":
                    current = 11;
                    break;
                case "ThankYou":
                    current = 12;
                    break;
                default:
                    break;
            }
        }

        return new Task.TaskProgress(current, 12);
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        Step nextStep = null;

        if (step == null) {
            // By-invitation sign-up starts with the yes/no invitation question. Otherwise the
            // screening session timer starts before the eligibility questions.
            if (isByInvitation) {
                nextStep = getInvitationYesNoStep();
            } else {
                MainApp.appComponents.getScheduleManager().updateStartTime(Events.SubCategory.SCREENING.name());
                nextStep = eligibilityQuestionsStep;
            }
        } else {
            switch (step.getIdentifier()) {
                // The eligibility component judges the answers: eligible leads to the EULA,
                // otherwise to the Ineligible step, which has no forward case and so yields null.
                // In open enrollment the order is eligibility questions, EULA, Eligible,
                // Registration.
                case "EligibilityQuestionsStep":
                    nextStep = MainApp.appComponents.eligibilityQuestions().isEligible(
                            result.getStepResult(step.getIdentifier())) ? getEulaStep() : getIneligibleStep();
                    break;
                case "Eligible":
                    nextStep = getRegistrationStep();
                    break;
                case "InvitationCode":
                    nextStep = getEulaStep();
                    break;
                case "InvitationYesNo":
                    nextStep = getInvitationCodeStep();
                    break;
                case "InvitationVerification":
                case "InvitationVerificationOfPhone":
                    nextStep = getRegistrationStep();
                    break;
                case "EULA":
                    // By-invitation order is yes/no question, invitation code, EULA, then phone or
                    // email invitation verification, then Registration.
                    if (isByInvitation) {
                        nextStep = MainApp.appComponents.getResourceManager().isPhoneVerification()
                                ? getInvitationVerificationOfPhoneStep() : getInvitationVerificationStep();
                    } else if (isOpenEnrollment) {
                        nextStep = getEligibleStep();
                    }
                    break;
                case "Registration":
                    // The Validic instruction step, when required, is inserted before account
                    // verification; both paths then build the verification step from the result.
                    if (isValidicRequire) {
                        nextStep = getValidicInstructionStep();
                    } else {
                        nextStep = getAccountVerificationStep(result);
                    }
                    break;
                case "ValidicInstruction":
                    nextStep = getAccountVerificationStep(result);
                    break;
                case "EmailVerification":
                case "VerificationConfirmationStep":
                    // The change_email answer is cast to a primitive boolean. When true, the email
                    // change step follows; otherwise an existing PIN leads to the passcode saved
                    // step and no PIN leads to passcode creation. Without a step result the email
                    // check is skipped.
                    if (result != null && result.getStepResult(step.getIdentifier()) != null) {
                        boolean changeMail = (boolean) result.getStepResult(step.getIdentifier())
                                .getResultForIdentifier("change_email");
                        nextStep = changeMail ? getEmailChangeStep() : hasPinCode() ? getPassCodeSavedStep() : getPassCodeCreationStep();
                    } else {
                        nextStep = hasPinCode() ? getPassCodeSavedStep() : getPassCodeCreationStep();
                    }
                    break;
                case "PhoneVerification":
                    // Phone numbers go through code entry (verify_phone_code_step) and then the
                    // confirmation step before reaching the passcode steps.
                    nextStep = getPhoneVerificationStep(result);
                    break;
                case "PassCodeCreation":
                    nextStep = getPassCodeSavedStep();
                    break;
                case "PassCodeSavedStep":
                    nextStep = getThankYouStep();
                    break;
                case "verify_phone_code_step":
                    nextStep = getPhoneCodeVerifiedStep(result);
                    break;
                case "EmailChange":
                    // After an email change, verification is rebuilt, and
                    // getAccountVerificationStep now prefers the new address from the EmailChange
                    // result.
                    nextStep = getAccountVerificationStep(result);
                    break;
            }
        }
        return nextStep;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        Step nextStep = null;
        // The step is dereferenced directly, so it must not be null. Both invitation verification
        // steps, and any unlisted identifier, have no previous step and return null.
        switch (step.getIdentifier()) {
            case "InvitationCode":
                nextStep = getInvitationYesNoStep();
                break;
            case "InvitationVerification":
            case "InvitationVerificationOfPhone":
                break;
            case "EULA":
                if (isByInvitation) {
                    nextStep = getInvitationCodeStep();
                } else if (isOpenEnrollment) {
                    nextStep = eligibilityQuestionsStep;
                }
                break;
            case "Eligible":
            case "Ineligible":
                // In open enrollment Eligible and Ineligible step back to the EULA; otherwise they
                // return to the eligibility questions.
                nextStep = isOpenEnrollment ? getEulaStep() : eligibilityQuestionsStep;
                break;
            case "PassCodeCreation":
            case "ValidicInstruction":
                // Backing out of passcode creation or Validic instructions skips registration and
                // returns to the invitation verification step (phone or email) for invitations, or
                // to the Eligible step otherwise.
                nextStep = isByInvitation ? MainApp.appComponents.getResourceManager().isPhoneVerification()
                        ? getInvitationVerificationOfPhoneStep() : getInvitationVerificationStep()
                        : getEligibleStep();
                break;
            case "PassCodeSavedStep":
                nextStep = getPassCodeCreationStep();
                break;
            case "EmailChange":
            case "verify_phone_code_step":
                // Going back from the email change or code-entry step rebuilds the account
                // verification step from the current answers.
                nextStep = getAccountVerificationStep(result);
                break;
            default:
                break;
        }
        return nextStep;
    }

    public SignUpTask() {
        // Passes only the task id; no study settings or eligibility step are loaded, so routing
        // runs with all flags false.
        super("TaskProvider.TASK_ID_SIGN_UP");
    }
}
