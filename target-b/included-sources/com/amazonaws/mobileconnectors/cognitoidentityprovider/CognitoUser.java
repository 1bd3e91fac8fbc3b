// Stand-in for the AWS Cognito user (aws-android-sdk-cognitoidentityprovider). The real user talks
// to the Cognito service, which this machine cannot reach; here each request is answered from the
// accounts the stand-in user pool keeps in memory (see CognitoUserPool), on the main thread, as
// the real SDK answers its handlers. No network call is made.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.amazonaws.services.cognitoidentityprovider.model.CodeMismatchException;
import com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException;
import com.amazonaws.services.cognitoidentityprovider.model.UserNotFoundException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in: one user of a pool, signing in and resetting the password against the pool's accounts. */
public class CognitoUser {
    private static final SecureRandom CODES = new SecureRandom();
    private final String userId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    CognitoUser(String userId) {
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

    /** Sends a new reset code to the account's e-mail address and asks the handler for it. */
    public void forgotPasswordInBackground(Map<String, String> clientMetadata, final ForgotPasswordHandler handler) {
        mainHandler.post(() -> {
            CognitoUserPool.Account account = CognitoUserPool.account(userId);
            if (account == null) {
                handler.onFailure(new UserNotFoundException("Username/client id combination not found."));
                return;
            }
            account.resetCode = String.format(Locale.ROOT, "%06d", CODES.nextInt(1_000_000));
            String destination = account.email.replaceAll("(?<=^.).*(?=@)", "***");
            handler.getResetCode(new ForgotPasswordContinuation(this, new CognitoUserCodeDeliveryDetails(destination), handler));
        });
    }

    /** The reset code last sent and a new password: the code is used up and the password replaced. */
    public void confirmPasswordInBackground(String verificationCode, String newPassword, final ForgotPasswordHandler handler) {
        mainHandler.post(() -> {
            CognitoUserPool.Account account = CognitoUserPool.account(userId);
            if (account == null || account.resetCode == null || !account.resetCode.equals(verificationCode)) {
                handler.onFailure(new CodeMismatchException("Invalid verification code provided, please try again."));
                return;
            }
            account.password = newPassword;
            account.resetCode = null;
            handler.onSuccess();
        });
    }

    /** Nothing to forget: no tokens are kept on the device. */
    public void signOut() {
    }

    /** The sign-in request made by AuthenticationContinuation.continueTask with the given details. */
    public void initiateAuth(AuthenticationDetails details, final AuthenticationHandler handler) {
        mainHandler.post(() -> {
            CognitoUserPool.Account account = CognitoUserPool.account(details.getUserId());
            if (account == null) {
                handler.onFailure(new UserNotFoundException("User does not exist."));
            } else if (!account.password.equals(details.getPassword())) {
                handler.onFailure(new NotAuthorizedException("Incorrect username or password."));
            } else {
                handler.onSuccess(new CognitoUserSession(new CognitoIdToken(idToken(account))), null);
            }
        });
    }

    /** An id token (JWT) naming the account, valid for an hour; its signature is not checked by anyone. */
    private static String idToken(CognitoUserPool.Account account) {
        try {
            JSONObject claims = new JSONObject()
                    .put("cognito:username", account.username)
                    .put("email", account.email)
                    .put("token_use", "id")
                    .put("exp", System.currentTimeMillis() / 1000 + 3600);
            return base64Url("{\"alg\":\"RS256\"}") + "." + base64Url(claims.toString()) + "." + base64Url("stand-in");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
