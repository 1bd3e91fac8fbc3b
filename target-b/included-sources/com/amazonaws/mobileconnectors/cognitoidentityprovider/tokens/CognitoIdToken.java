// Stand-in for AWS Cognito's id token (aws-android-sdk-cognitoidentityprovider): a JWT.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

/** Stand-in: an id token holding its JWT. */
public class CognitoIdToken {
    private final String jwtToken;

    public CognitoIdToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJWTToken() {
        return jwtToken;
    }
}
