// Stand-in for the AWS Cognito user pool (aws-android-sdk-cognitoidentityprovider). The real pool
// talks to cognito-idp.<region>.amazonaws.com, which cannot be reached here; this one keeps the
// accounts in memory. The study backend creates them (the real service's AdminCreateUser), and its
// users sign in and reset passwords against them (see CognitoUser).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: a Cognito user pool. The app builds one per region from the study's pool settings; the
 * accounts are kept once for all of them.
 */
public class CognitoUserPool {

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret) {
    }

    /** A user of this pool by user name. */
    public CognitoUser getUser(String userId) {
        return new CognitoUser(userId);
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
