// Stand-in for the AWS Cognito service's CodeMismatchException (aws-android-sdk-cognitoidentityprovider): the
// service's answer to a verification code other than the one sent.
package com.amazonaws.services.cognitoidentityprovider.model;

import com.amazonaws.AmazonServiceException;

public class CodeMismatchException extends AmazonServiceException {
    public CodeMismatchException(String message) {
        super(message);
        setErrorCode("CodeMismatchException");
        setServiceName("AmazonCognitoIdentityProvider");
        setStatusCode(400);
    }
}
