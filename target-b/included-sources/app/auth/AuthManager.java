package app.auth;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the Cognito user pool used for sign-in and password reset, the credentials being signed
 * in with, the resulting sessions, and turns Cognito failures into the app's error codes.
 */
public final class AuthManager {

    /**
     * Pool settings of the study's sign-in service, one pool per region; like the other service
     * keys, the real values are filled in when the app is built for a study.
     */
    private static final String US_USER_POOL_ID = "<COGNITO_US_USER_POOL_ID>";
    private static final String US_CLIENT_ID = "<COGNITO_US_CLIENT_ID>";
    private static final String NON_US_USER_POOL_ID = "<COGNITO_NON_US_USER_POOL_ID>";
    private static final String NON_US_CLIENT_ID = "<COGNITO_NON_US_CLIENT_ID>";

    /**
     * The pre-authentication check reports its reason as "... with error CODE.", e.g.
     * "PreAuthentication failed with error USERNAME_NOT_FOUND.".
     */
    private static final Pattern SERVICE_ERROR_CODE = Pattern.compile("with error ([A-Z_]+)");

    private static CognitoUserPool userPool;
    private static boolean usRegion = true;

    private static String username;
    private static String password;
    private static String portalUsername;
    private static String portalPassword;
    private static CognitoUserSession session;
    private static CognitoUserSession irbSession;

    private AuthManager() {
    }

    /**
     * Builds the pool for the chosen region; an existing pool is kept unless reset is true.
     */
    public static void init(Context context, boolean reset) {
        if (userPool == null || reset) {
            userPool = usRegion
                    ? new CognitoUserPool(context, US_USER_POOL_ID, US_CLIENT_ID, null)
                    : new CognitoUserPool(context, NON_US_USER_POOL_ID, NON_US_CLIENT_ID, null);
        }
    }

    /**
     * Chooses the US pool or the other region's pool and rebuilds the pool for it.
     */
    public static void setUsRegion(Context context, boolean isUsRegion) {
        usRegion = isUsRegion;
        init(context, true);
    }

    /**
     * init must have run first; null before that.
     */
    public static CognitoUserPool getUserPool() {
        return userPool;
    }

    /**
     * The app's code for a Cognito failure: the code a pre-authentication check gave, or one
     * mapped from the service exception's name. Any other failure gives that name unchanged.
     */
    public static String getErrorCode(Exception e) {
        String message = e.getMessage();
        if (message != null) {
            Matcher matcher = SERVICE_ERROR_CODE.matcher(message);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        String name = e.getClass().getSimpleName();
        switch (name) {
            case "NotAuthorizedException":
                return "NOT_AUTHORIZED";
            case "UserNotFoundException":
                return "USERNAME_NOT_FOUND";
            case "UserNotConfirmedException":
                return "EMAIL_NOT_VERIFIED";
            case "CodeMismatchException":
                return "INVALID_OTP";
            case "ExpiredCodeException":
                return "OTP_EXPIRED";
            case "LimitExceededException":
            case "TooManyRequestsException":
            case "TooManyFailedAttemptsException":
                return "LIMIT_EXCEEDED";
            default:
                return name;
        }
    }

    public static void saveUsername(String value) {
        username = value;
    }

    public static String getUsername() {
        return username;
    }

    public static void savePassword(String value) {
        password = value;
    }

    public static String getPassword() {
        return password;
    }

    public static void savePortalUsername(String value) {
        portalUsername = value;
    }

    public static String getPortalUsername() {
        return portalUsername;
    }

    public static void savePortalPassword(String value) {
        portalPassword = value;
    }

    public static String getPortalPassword() {
        return portalPassword;
    }

    /**
     * The participant's session from the last successful sign-in.
     */
    public static void saveSession(CognitoUserSession userSession) {
        session = userSession;
    }

    /**
     * The study portal (IRB) session from the last successful portal sign-in.
     */
    public static void saveIrbSession(CognitoUserSession userSession) {
        irbSession = userSession;
    }
}
