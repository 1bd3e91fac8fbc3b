// Stand-in for the AWS Cognito user pool (aws-android-sdk-cognitoidentityprovider). The real pool
// talks to cognito-idp.<region>.amazonaws.com, which cannot be reached here, so its users answer
// through the failure path an unreachable service gives (see CognitoUser).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;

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

    /** The host the real SDK would call for this pool. */
    String getServiceHost() {
        return "cognito-idp." + region + ".amazonaws.com";
    }
}
