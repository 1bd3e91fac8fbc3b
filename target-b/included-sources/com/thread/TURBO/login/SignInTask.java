package com.thread.TURBO.login;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.task.OnboardingTask;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * Drives the sign-in flow. It reads the flags that SignInStepLayout saves and picks the next and
 * previous step from them.
 */
public class SignInTask extends OnboardingTask {
    private SignInStep signInStep;
    private boolean isLaunchFromProfile;

    public SignInTask(Context context) {
        super("TaskProvider.TASK_ID_SIGN_IN");
    }

    /**
     * Creates a single SignInStep on first use. The launch-from-profile flag is copied only at
     * that moment, so setLaunchFromProfile must be called before the first step is requested.
     */
    private Step getSignInStep() {
        if (signInStep == null) {
            signInStep = new SignInStep("SignIn");
            signInStep.setStepTitle(R.string.sing_in);
            signInStep.setStepLayoutClass(SignInStepLayout.class);
            signInStep.setLaunchFromProfile(getLaunchFromProfile());
        }

        return signInStep;
    }

    private boolean isPinCodeSet() {
        Context context = PreferenceCache.get(PrefKeys.appContext);
        return MainApp.storageComponents.getStorageAccess().hasPinCode(context);
    }

    /**
     * Progress (0, 0): no step count is reported.
     */
    @Override public Task.TaskProgress getProgressOfCurrentStep(Step step, TaskResult result) {
        return new Task.TaskProgress(0, 0);
    }

    /**
     * A null step starts the flow. Returning null ends the task.
     */
    @Override
    public Step getStepAfterStep(Step step, TaskResult result) {
        if (step == null) {
            return getSignInStep();
        }

        StepResult stepResult = result.getStepResult(step.getIdentifier());
        if ("SignIn".equals(step.getIdentifier())) {
            // If the SignIn step has no result, the method falls through and returns null.
            if (result.getStepResult(step.getIdentifier()) != null) {
                // The flags are checked in a fixed order and the first true one wins. Each one is
                // unboxed, so a missing flag throws NullPointerException.
                if ((Boolean) stepResult.getResultForIdentifier("resetpassword")) {
                    return getResetPasswordStep(
                            stepResult.getResultForIdentifier("user_email").toString());
                } else if ((Boolean) stepResult.getResultForIdentifier("RESET_PASSWORD_VERIFICATION_PHONE")) {
                    return getResetPasswordVerificationStep(
                            stepResult.getResultForIdentifier("user_email").toString());
                } else if ((Boolean) stepResult.getResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN")) {
                    return getVerificationPhoneForSigningStep();
                } else if ((Boolean) stepResult.getResultForIdentifier("requestusername")) {
                    return getRequestUsernameStep(
                            stepResult.getResultForIdentifier("user_email").toString());
                } else {
                    // When every flag is false and a PIN already exists, the task ends.
                    if (!isPinCodeSet()) {
                        return getPassCodeCreationStep();
                    }
                }
            }
        } else if ("VerificationPhoneForSigning".equals(step.getIdentifier())) {
            if ((Boolean) stepResult.getResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_SIGN_IN")) {
                return getVerificationCodeForSignInStep(
                        stepResult.getResultForIdentifier("user_country_code").toString(),
                        stepResult.getResultForIdentifier("user_phone_number").toString());
            }
        } else if ("VerificationCodeStepForSignIn".equals(step.getIdentifier())) {
            if ((Boolean) stepResult.getResultForIdentifier("NAVIGATE_TO_CREATE_PASSCODE_AFTER_SIGNIN")) {
                if (!isPinCodeSet()) {
                    return getPassCodeCreationStep();
                }
            }
        } else if ("RequestUsername".equals(step.getIdentifier())) {
            if ((Boolean) stepResult.getResultForIdentifier("REQUEST_VERIFICATION_CODE_GET_USERNAME")) {
                return getVerificationPhoneForGetUserNameStep();
            }
        } else if ("VerificationPhoneForGetUserName".equals(step.getIdentifier())) {
            if ((Boolean) stepResult.getResultForIdentifier("ENTER_VERIFICATION_CODE_FOR_GET_USERNAME")) {
                return getVerificationCodeForGetUserNameStep(
                        stepResult.getResultForIdentifier("user_country_code").toString(),
                        stepResult.getResultForIdentifier("user_phone_number").toString());
            }
        } else if ("PassCodeCreation".equals(step.getIdentifier())) {
            // PassCodeCreation always leads to the saved step, whatever its result.
            return getPassCodeSavedStep();
        }

        return null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result) {
        Step prevStep = null;
        StepResult stepResult = result.getStepResult(step.getIdentifier());

        switch (step.getIdentifier()) {
            case "RequestUsername":
            case "ResetPassword":
            case "ResetPasswordVerificationStep":
            case "VerificationPhoneForSigning":
            case "PassCodeCreation":
                prevStep = getSignInStep();
                break;
            case "VerificationPhoneForGetUserName":
                // The username step is rebuilt with an empty email, so no earlier entry is
                // prefilled.
                prevStep = getRequestUsernameStep("");
                break;
            case "VerificationCodeStepForSignIn":
                // Prefills the phone step only when both the country code and the phone number
                // were saved. Otherwise an empty phone step is used.
                if (stepResult != null && stepResult.getResultForIdentifier("ID_COUNTRY_CODE") != null && stepResult.getResultForIdentifier("ID_PHONE_NUMBER") != null) {
                    prevStep = getPrefilledVerificationPhoneForSigningStep(
                            stepResult.getResultForIdentifier("ID_COUNTRY_CODE").toString(),
                            stepResult.getResultForIdentifier("ID_PHONE_NUMBER").toString());
                } else {
                    prevStep = getVerificationPhoneForSigningStep();
                }
                break;
            case "PassCodeSavedStep":
                prevStep = getPassCodeCreationStep();
                break;
            case "VerificationCodeStepGetUserName":
                // The flag is unboxed, so a result without REQUEST_VERIFICATION_CODE_SIGN_IN
                // throws NullPointerException.
                if (stepResult != null && ((Boolean) stepResult.getResultForIdentifier("REQUEST_VERIFICATION_CODE_SIGN_IN"))) {
                    prevStep = getSignInStep();
                } else {
                    prevStep = getVerificationPhoneForGetUserNameStep();
                }
                break;
        }

        return prevStep;
    }

    public boolean getLaunchFromProfile() {
        return isLaunchFromProfile;
    }

    public void setLaunchFromProfile(boolean launchFromProfile) {
        isLaunchFromProfile = launchFromProfile;
    }
}
