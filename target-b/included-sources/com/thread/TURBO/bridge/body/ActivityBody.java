package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

import java.util.ArrayList;
import java.util.List;

import org.talberia.backbone.model.SchedulesAndTasksModel;
import org.talberia.backbone.result.TaskResult;

/**
 * Upload body holding a list of answers. create always yields exactly one.
 */
public class ActivityBody {
    public List<ActivityAnswer> results;

    public static ActivityBody create(TaskResult answer,
                                      SchedulesAndTasksModel.TaskScheduleModel taskScheduleModel, String taskIntanceId) {
        ActivityAnswer activityAnswer = ActivityAnswer.create(answer,
                taskScheduleModel.taskClassName, taskIntanceId);
        // Replaces the participant id from the ActivityAnswer constructor with a fresh read from
        // preferences.
        activityAnswer.participantId = MainApp.storageComponents.getApiClient().getParticipantId();
        ActivityBody activityBody = new ActivityBody();
        activityBody.results = new ArrayList<>();
        activityBody.results.add(activityAnswer);
        return activityBody;
    }
}
