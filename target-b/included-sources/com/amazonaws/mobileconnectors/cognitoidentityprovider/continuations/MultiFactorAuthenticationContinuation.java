// Stand-in for AWS Cognito's MFA continuation (aws-android-sdk-cognitoidentityprovider). The app
// only logs that an MFA code was asked for; the stand-in service never asks.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/** Stand-in: a pending MFA code request, as handed to getMFACode. */
public class MultiFactorAuthenticationContinuation {
}
