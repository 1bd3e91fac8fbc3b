package com.thread.TURBO.eligibility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.task.ValidicTask;
import com.thread.TURBO.ui.MultipleConsentTaskActivity;
import com.thread.TURBO.ui.ValidicTaskActivity;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.Task;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.ActivityCallback;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.utils.TextUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;
import app.ui.ValidicConnectListener;

/**
 * Runs the sign-up and sign-in tasks that onboarding starts, and stores the passcode chosen in
 * their PassCodeCreation step. The eligibility and invitation steps call it, as their
 * ActivityCallback, to go on to registration, through the multiple-consent flow first when the
 * study has several consents. The Validic instruction step's Connect calls it too, to connect the
 * study's Validic apps before the account is verified.
 */
public class SignUpTaskActivity extends ViewTaskActivity implements ActivityCallback, ValidicConnectListener
{
    private static final int REQUEST_MULTIPLE_CONSENT = 1004;
    private static final int REQUEST_VALIDIC = 1003;

    /**
     * The task travels under the "ViewTaskActivity.ExtraTask" key, like every task activity here.
     */
    public static Intent newIntent(Context context, Task task)
    {
        Intent intent = new Intent(context, SignUpTaskActivity.class);
        intent.putExtra("ViewTaskActivity.ExtraTask", task);
        return intent;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    public void onDataAuth()
    {
        // Signing up or in needs no pin; one is asked for only when it is already set.
        if (MainApp.storageComponents.getStorageAccess().hasPinCode(this)) {
            super.onDataAuth();
        } else {
            onDataReady();
        }
    }

    @Override
    public void onSaveStep(int action, Step step, StepResult result)
    {
        onSaveStepResult(step.getIdentifier(), result);
        // Going on from the "PassCodeCreation" step stores the pin the participant chose.
        if (action == StepCallbacks.ACTION_NEXT
                && step.getIdentifier().equals("PassCodeCreation")) {
            String passCode = (String) result.getResult();
            if (!TextUtils.isEmpty(passCode)) {
                MainApp.storageComponents.getStorageAccess().createPinCode(this, passCode);
                PreferenceCache.put(PrefKeys.passCode, passCode);
            }
        }
        onExecuteStepAction(action);
    }

    /**
     * Runs the cohort's consents; registration follows when they all end with RESULT_OK.
     */
    @Override
    public void startMultipleConsentActivity()
    {
        startActivityForResult(MultipleConsentTaskActivity.createIntent(this), REQUEST_MULTIPLE_CONSENT);
    }

    /**
     * Goes on with the sign-up flow that onboarding started under requestCode (21473): the step
     * after the current one, registration.
     */
    @Override
    public void starSignUpActivity(int requestCode)
    {
        onExecuteStepAction(StepCallbacks.ACTION_NEXT);
    }

    /**
     * Connects the study's Validic apps in their own task, on first setup (the sign-up's session);
     * sign-up goes on when that task is done.
     */
    @Override
    public void onValidicConnect()
    {
        ValidicTask task = (ValidicTask) MainApp.appComponents.getTaskProvider().getTask("TaskProvider.TASK_ID_VALIDIC");
        startActivityForResult(ValidicTaskActivity.newIntent(this, task), REQUEST_VALIDIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_MULTIPLE_CONSENT || requestCode == REQUEST_VALIDIC) {
            // A discarded consent or Validic flow leaves the participant on the current step.
            if (resultCode == Activity.RESULT_OK) {
                starSignUpActivity(21473);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
