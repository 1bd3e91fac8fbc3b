package com.thread.TURBO.datasync.job;

import android.content.Context;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.study3.StudyDataProvider;

import com.thread.TURBO.MainApp;

import java.util.concurrent.TimeUnit;

public class RefreshTokenJob extends Worker {


    private static final String TAG = "job_refresh_token_tag";

    public RefreshTokenJob(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * A zero or negative delay schedules nothing.
     */
    public static void scheduleRefresh(long millis){
        if(millis > 0){
            Context appContext = PreferenceCache.get(PrefKeys.appContext);
            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshTokenJob.class)
                    .addTag(TAG)
                    .setInitialDelay(millis, TimeUnit.MILLISECONDS)
                    .build();
            // The tag doubles as the unique work name, passed with ExistingWorkPolicy.KEEP.
            WorkManager.getInstance(appContext).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, request);
        }

    }


    @Override
    public Result doWork() {
        // Uses the cached application context, not the worker's own context.
        StudyDataProvider dataProvider = MainApp.storageComponents.getApiClient();
        Context appContext = PreferenceCache.get(PrefKeys.appContext);
        // The outcome of the renewal is not inspected; every run returns the same result.
        dataProvider.renewAccessToken(appContext);
        return Result.success();
    }
}
