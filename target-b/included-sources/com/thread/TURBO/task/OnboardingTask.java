package com.thread.TURBO.task;

import com.thread.TURBO.R;
import com.thread.TURBO.eligibility.SignUpEligibleStepLayout;
import com.thread.TURBO.eligibility.SignUpIneligibleStepLayout;
import com.thread.TURBO.login.RequestUsernameStep;
import com.thread.TURBO.login.ResetPasswordStep;
import com.thread.TURBO.login.VerificationCodeStep;
import com.thread.TURBO.login.VerificationPhoneStep;
import com.thread.TURBO.ui.layout.EmailChangeStepLayout;
import com.thread.TURBO.ui.layout.EmailVerificationStep;
import com.thread.TURBO.ui.layout.EulaStepLayout;
import com.thread.TURBO.ui.layout.InvitationCodeStepLayout;
import com.thread.TURBO.ui.layout.InvitationVerificationStepLayout;
import com.thread.TURBO.ui.layout.InvitationYesNoStepLayout;
import com.thread.TURBO.ui.layout.PassCodeCreationStep;
import com.thread.TURBO.ui.layout.PasscodeSavedStep;
import com.thread.TURBO.ui.layout.RegistrationStepLayout;
import com.thread.TURBO.ui.layout.ThankyouStepLayout;
import com.thread.TURBO.ui.layout.VerificationConfirmationStep;
import com.thread.TURBO.ui.layout.validic.ValidicInstructionStepLayout;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the sign-up and sign-in flows: builds the onboarding steps (invitation, EULA,
 * eligibility outcome, registration, account verification, passcode, password and username
 * recovery) under the identifiers the flows route by. A step made once is reused, except the
 * ones built from values the participant entered, which are made anew.
 */
public abstract class OnboardingTask extends Task {

    private final Map<String, Step> steps = new HashMap<>();

    public OnboardingTask(String identifier) {
        super(identifier);
    }

    /**
     * The step with this identifier, made with the given layout on first use.
     */
    private Step layoutStep(String identifier, Class layoutClass) {
        Step step = steps.get(identifier);
        if (step == null) {
            step = new Step(identifier);
            step.setStepLayoutClass(layoutClass);
            steps.put(identifier, step);
        }
        return step;
    }

    private <T extends Step> T remember(T step) {
        steps.put(step.getIdentifier(), step);
        return step;
    }

    protected Step getInvitationYesNoStep() {
        return layoutStep("InvitationYesNo", InvitationYesNoStepLayout.class);
    }

    protected Step getInvitationCodeStep() {
        return layoutStep("InvitationCode", InvitationCodeStepLayout.class);
    }

    protected Step getInvitationVerificationStep() {
        return layoutStep("InvitationVerification", InvitationVerificationStepLayout.class);
    }

    protected Step getInvitationVerificationOfPhoneStep() {
        return layoutStep("InvitationVerificationOfPhone", InvitationVerificationStepLayout.class);
    }

    protected Step getEulaStep() {
        return layoutStep("EULA", EulaStepLayout.class);
    }

    protected Step getEligibleStep() {
        return layoutStep("Eligible", SignUpEligibleStepLayout.class);
    }

    protected Step getIneligibleStep() {
        return layoutStep("Ineligible", SignUpIneligibleStepLayout.class);
    }

    protected Step getRegistrationStep() {
        return layoutStep("Registration", RegistrationStepLayout.class);
    }

    protected Step getValidicInstructionStep() {
        return layoutStep("ValidicInstruction", ValidicInstructionStepLayout.class);
    }

    protected Step getThankYouStep() {
        return layoutStep("ThankYou", ThankyouStepLayout.class);
    }

    protected Step getEmailChangeStep() {
        return layoutStep("EmailChange", EmailChangeStepLayout.class);
    }

    protected Step getPassCodeCreationStep() {
        Step step = steps.get("PassCodeCreation");
        return step != null ? step : remember(new PassCodeCreationStep("PassCodeCreation", R.string.passcode_create));
    }

    protected Step getPassCodeSavedStep() {
        Step step = steps.get("PassCodeSavedStep");
        return step != null ? step : remember(new PasscodeSavedStep("PassCodeSavedStep"));
    }

    protected Step getResetPasswordStep(String loginId) {
        return remember(new ResetPasswordStep("ResetPassword", loginId));
    }

    protected Step getResetPasswordVerificationStep(String loginId) {
        return remember(new ResetPasswordStep("ResetPasswordVerificationStep", loginId));
    }

    protected Step getRequestUsernameStep(String email) {
        return remember(new RequestUsernameStep("RequestUsername", email));
    }

    protected Step getVerificationPhoneForSigningStep() {
        return remember(new VerificationPhoneStep("VerificationPhoneForSigning"));
    }

    protected Step getPrefilledVerificationPhoneForSigningStep(String dialCode, String phoneNumber) {
        return remember(new VerificationPhoneStep("VerificationPhoneForSigning", dialCode, phoneNumber));
    }

    protected Step getVerificationCodeForSignInStep(String countryCode, String phoneNumber) {
        return remember(new VerificationCodeStep("VerificationCodeStepForSignIn", countryCode, phoneNumber));
    }

    protected Step getVerificationPhoneForGetUserNameStep() {
        return remember(new VerificationPhoneStep("VerificationPhoneForGetUserName"));
    }

    protected Step getVerificationCodeForGetUserNameStep(String countryCode, String phoneNumber) {
        return remember(new VerificationCodeStep("VerificationCodeStepGetUserName", countryCode, phoneNumber));
    }

    protected Step createEmailVerificationStep(String email, String password, String username) {
        EmailVerificationStep step = new EmailVerificationStep("EmailVerification");
        step.setEmail(email);
        step.setPassword(password);
        step.setUsername(username);
        return remember(step);
    }

    protected Step createPhoneVerificationStep(String countryCode, String phoneNumber) {
        EmailVerificationStep step = new EmailVerificationStep("PhoneVerification");
        step.setCountryCode(countryCode);
        step.setPhoneNumber(phoneNumber);
        return remember(step);
    }

    protected Step createCognitoPhoneVerificationStep(String username, String password, String countryCode, String phoneNumber) {
        EmailVerificationStep step = new EmailVerificationStep("PhoneVerification");
        step.setUsername(username);
        step.setPassword(password);
        step.setCountryCode(countryCode);
        step.setPhoneNumber(phoneNumber);
        return remember(step);
    }

    protected Step createVerifyPhoneCodeStep(String countryCode, String phoneNumber) {
        return remember(new VerificationCodeStep("verify_phone_code_step", countryCode, phoneNumber));
    }

    protected Step createCognitoVerifyPhoneCodeStep(String countryCode, String phoneNumber, String username, String password) {
        return remember(new VerificationCodeStep("verify_phone_code_step", countryCode, phoneNumber, username, password));
    }

    /**
     * The confirmation signs in with the country code, phone number and the code just verified.
     */
    protected Step createVerificationConfirmationStep(String countryCode, String phoneNumber, String pinCode) {
        return remember(new VerificationConfirmationStep("VerificationConfirmationStep", countryCode, phoneNumber, pinCode));
    }

    /**
     * The Cognito account signs in the same way; the username and password are not needed here.
     */
    protected Step createCognitoVerificationConfirmationStep(String username, String password, String countryCode, String phoneNumber, String pinCode) {
        return remember(new VerificationConfirmationStep("VerificationConfirmationStep", countryCode, phoneNumber, pinCode));
    }

    @Override
    public Step getStepWithIdentifier(String identifier) {
        return steps.get(identifier);
    }

    @Override
    public void validateParameters() {
    }
}
