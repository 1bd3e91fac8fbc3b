// Stand-in for the AWS Cognito user pool (aws-android-sdk-cognitoidentityprovider). The real pool
// talks to cognito-idp.<region>.amazonaws.com, which cannot be reached here; this one keeps the
// accounts in memory. The study backend creates them (the real service's AdminCreateUser), and its
// users sign in and reset passwords against them (see CognitoUser).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.amazonaws.regions.Regions;

/** Stand-in: a Cognito user pool identified by its pool id, client id and region. */
public class CognitoUserPool {
    private final Context context;
    private final String userPoolId;
    private final String clientId;
    private final String region;

    /** The region is the part of the pool id before the underscore, as in "us-east-1_Ab12". */
    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret) {
        this(context, userPoolId, clientId, clientSecret, regionOf(userPoolId));
    }

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        this(context, userPoolId, clientId, clientSecret, region.getName());
    }

    private CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, String region) {
        this.context = context;
        this.userPoolId = userPoolId;
        this.clientId = clientId;
        this.region = region;
    }

    /** The region named before the underscore of the pool id, else the SDK's default region. */
    private static String regionOf(String userPoolId) {
        int underscore = userPoolId == null ? -1 : userPoolId.indexOf('_');
        try {
            return Regions.fromName(userPoolId.substring(0, underscore)).getName();
        } catch (RuntimeException e) {
            return Regions.DEFAULT_REGION.getName();
        }
    }

    /** A user of this pool by user name. */
    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /** An account: user name, password, e-mail address and the password-reset code last sent. */
    static final class Account {
        final String username;
        final String email;
        String password;
        String resetCode;

        Account(String username, String password, String email) {
            this.username = username;
            this.password = password;
            this.email = email;
        }
    }

    /** The accounts by user name; user names are not case-sensitive. */
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();

    static Account account(String username) {
        return username == null ? null : ACCOUNTS.get(username.toLowerCase(Locale.ROOT));
    }

    /** What the study's backend does when a participant gets a user name: the account is created. */
    public static void adminCreateUser(String username, String password, String email) {
        ACCOUNTS.put(username.toLowerCase(Locale.ROOT), new Account(username, password, email));
    }

    /** The password-reset code last e-mailed to this user, or null: what the participant reads in the e-mail. */
    public static String resetCode(String username) {
        Account account = account(username);
        return account == null ? null : account.resetCode;
    }
}
