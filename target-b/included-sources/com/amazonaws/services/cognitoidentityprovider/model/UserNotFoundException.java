// Stand-in for the AWS Cognito service's UserNotFoundException (aws-android-sdk-cognitoidentityprovider): the
// service's answer to a user name the pool does not hold.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class UserNotFoundException extends AmazonServiceException {
    public UserNotFoundException(String message) {
        super(message);
        setErrorCode("UserNotFoundException");
        setServiceName("AmazonCognitoIdentityProvider");
        setStatusCode(400);
    }
}
