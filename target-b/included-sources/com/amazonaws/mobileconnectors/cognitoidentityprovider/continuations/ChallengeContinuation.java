// Stand-in for AWS Cognito's challenge continuation (aws-android-sdk-cognitoidentityprovider). The
// app only logs that a challenge came; the stand-in service never sends one.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

/** Stand-in: a pending authentication challenge, as handed to authenticationChallenge. */
public class ChallengeContinuation {
}
