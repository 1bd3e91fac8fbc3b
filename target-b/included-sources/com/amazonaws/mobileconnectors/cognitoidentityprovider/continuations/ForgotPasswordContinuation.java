// Stand-in for AWS Cognito's forgot-password continuation (aws-android-sdk-cognitoidentityprovider):
// handed to ForgotPasswordHandler.getResetCode to collect the code and the new password.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

/** Stand-in: where the reset code went, and the code and new password the user gives back. */
public class ForgotPasswordContinuation {
    private final CognitoUser user;
    private final CognitoUserCodeDeliveryDetails parameters;
    private final ForgotPasswordHandler handler;
    private String password;
    private String verificationCode;

    public ForgotPasswordContinuation(CognitoUser user, CognitoUserCodeDeliveryDetails parameters, ForgotPasswordHandler handler) {
        this.user = user;
        this.parameters = parameters;
        this.handler = handler;
    }

    public CognitoUserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    /** Sends the code and new password; the reply comes to the handler. */
    public void continueTask() {
        user.confirmPasswordInBackground(verificationCode, password, handler);
    }
}
