package org.talberia.backbone;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.Single;

import org.talberia.backbone.result.TaskResult;

/**
 * What the framework asks of the app's link to its study backend: session, sign-in state,
 * passwords, invitation codes and adherence.
 */
public abstract class DataProvider
{
    public abstract Observable<DataResponse> initialize(Context context);

    public abstract void renewAccessToken(Context context);

    public abstract boolean isSignedUp(Context context);

    public abstract boolean isSignedIn(Context context);

    public abstract Single<DataResponse> signOut(Context context);

    public abstract Observable<DataResponse> changePassword(String oldPassword, String newPassword);

    public abstract Observable<DataResponse> forgotPassword(Context context, String email, String languageId, boolean isMobile);

    public abstract Observable<DataResponse> verifyParticipantInvitationCode(Context context, String microAppId, String siteId, String invitationCode);

    public abstract boolean isNotificationEnabled(Context context);

    public abstract int getRePromptPushPopupCount(Context context);

    public abstract void getAdherence(Context context);

    public abstract void postAdherence(Context context);

    public abstract void uploadTaskAdherence(Context context, TaskResult taskResult);
}
