// Stand-in for the AWS Cognito remembered device (aws-android-sdk-cognitoidentityprovider). The app
// only receives it in AuthenticationHandler.onSuccess and never reads it.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** Stand-in: a device remembered by Cognito, as handed to onSuccess. */
public class CognitoDevice {
}
