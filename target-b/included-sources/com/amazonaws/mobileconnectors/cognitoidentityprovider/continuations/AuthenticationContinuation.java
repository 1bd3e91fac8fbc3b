// Stand-in for AWS Cognito's authentication continuation (aws-android-sdk-cognitoidentityprovider):
// handed to AuthenticationHandler.getAuthenticationDetails to collect the credentials.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;

/** Stand-in: takes the credentials and, on continueTask, makes the user's sign-in request. */
public class AuthenticationContinuation {
    private final CognitoUser user;
    private final AuthenticationHandler handler;
    private AuthenticationDetails authenticationDetails;

    public AuthenticationContinuation(CognitoUser user, AuthenticationHandler handler) {
        this.user = user;
        this.handler = handler;
    }

    public void setAuthenticationDetails(AuthenticationDetails authenticationDetails) {
        this.authenticationDetails = authenticationDetails;
    }

    public void continueTask() {
        user.initiateAuth(authenticationDetails, handler);
    }
}
