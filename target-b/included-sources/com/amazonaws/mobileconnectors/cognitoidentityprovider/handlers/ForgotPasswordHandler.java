// Stand-in for AWS Cognito's ForgotPasswordHandler (aws-android-sdk-cognitoidentityprovider): the
// callbacks of a password reset.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;

/** Stand-in: the callbacks a password reset answers through. */
public interface ForgotPasswordHandler {
    void onSuccess();

    void getResetCode(ForgotPasswordContinuation continuation);

    void onFailure(Exception exception);
}
