// Stand-in for AWS Cognito's code delivery details (aws-android-sdk-cognitoidentityprovider): where
// a verification code was sent.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

/** Stand-in: the masked destination a verification code went to. */
public class CognitoUserCodeDeliveryDetails {
    private final String destination;

    public CognitoUserCodeDeliveryDetails(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }
}
