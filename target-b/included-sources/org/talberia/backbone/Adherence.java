package org.talberia.backbone;

import android.content.Context;

import org.talberia.backbone.result.TaskResult;

/**
 * Keeps the participant's task adherence in step with the backend.
 */
public interface Adherence
{
    void getAdherence(Context context);

    void uploadTaskAdherence(Context context, TaskResult taskResult);

    void postAdherence(Context context);
}
