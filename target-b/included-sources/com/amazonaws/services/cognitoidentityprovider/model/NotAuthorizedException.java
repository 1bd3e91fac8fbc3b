// Stand-in for the AWS Cognito service's NotAuthorizedException (aws-android-sdk-cognitoidentityprovider): the
// service's answer to a sign-in with a wrong password.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class NotAuthorizedException extends AmazonServiceException {
    public NotAuthorizedException(String message) {
        super(message);
        setErrorCode("NotAuthorizedException");
        setServiceName("AmazonCognitoIdentityProvider");
        setStatusCode(400);
    }
}
