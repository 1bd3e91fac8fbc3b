// Stand-in for the AWS Cognito user (aws-android-sdk-cognitoidentityprovider). Sign-in and password
// reset need the Cognito service, which this machine cannot reach: like the real SDK on a device
// with no route to the service, each request ends in the handler's onFailure, on the main thread.
// No network call is made.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

import java.net.UnknownHostException;
import java.util.Map;

/** Stand-in: one user of a pool, whose service requests fail as with the service out of reach. */
public class CognitoUser {
    private final CognitoUserPool pool;
    private final String userId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * No session is ever kept on this device, so the handler is asked for the credentials; the
     * continuation's continueTask then makes the sign-in request.
     */
    public void getSessionInBackground(final AuthenticationHandler handler) {
        mainHandler.post(() -> handler.getAuthenticationDetails(new AuthenticationContinuation(this, handler), userId));
    }

    /** The forgot-password request, which ends in onFailure as the service cannot be reached. */
    public void forgotPasswordInBackground(Map<String, String> clientMetadata, final ForgotPasswordHandler handler) {
        mainHandler.post(() -> handler.onFailure(serviceUnreachable()));
    }

    /** The request confirming a reset code and new password, which ends in onFailure likewise. */
    public void confirmPasswordInBackground(String verificationCode, String newPassword, final ForgotPasswordHandler handler) {
        mainHandler.post(() -> handler.onFailure(serviceUnreachable()));
    }

    /** Nothing to forget: no sign-in succeeds here, so no tokens are kept on the device. */
    public void signOut() {
    }

    /** The sign-in request made by AuthenticationContinuation.continueTask with the given details. */
    public void initiateAuth(AuthenticationDetails details, final AuthenticationHandler handler) {
        mainHandler.post(() -> handler.onFailure(serviceUnreachable()));
    }

    private AmazonClientException serviceUnreachable() {
        String host = pool.getServiceHost();
        UnknownHostException cause = new UnknownHostException(
                "Unable to resolve host \"" + host + "\": No address associated with hostname");
        return new AmazonClientException("Unable to execute HTTP request: " + cause.getMessage(), cause);
    }
}
