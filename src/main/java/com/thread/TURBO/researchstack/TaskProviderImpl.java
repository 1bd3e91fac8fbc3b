/*
 * Caches tasks in a map keyed by task id. getTask returns the cached task or has createTask build
 * one and stores any non-null result. Two tasks are always rebuilt because createTask copies
 * static values set by other screens into them at build time. A consent id builds the whole
 * consent set at once and then reads the requested task back from the map. clearTasks empties the
 * map, so every later request builds afresh.
 */
package com.thread.TURBO.researchstack;

import android.content.Context;

import com.thread.TURBO.MainApp;
import com.thread.TURBO.login.CreateUserNameStep;
import com.thread.TURBO.login.RequestUsernameStepLayout;
import com.thread.TURBO.login.SignInTask;
import com.thread.TURBO.task.DocumentsTask;
import com.thread.TURBO.task.MultipleConsentTask;
import com.thread.TURBO.task.SignUpTask;
import com.thread.TURBO.task.ValidicTask;
import com.thread.TURBO.talberia.utils.TaskProvider;
import com.thread.TURBO.ui.cognito.EmailChangeCognitoStepLayout;
import com.thread.TURBO.ui.cognito.EmailStep;
import com.thread.TURBO.ui.cognito.EmailVerificationCognitoStepLayout;
import com.thread.TURBO.ui.layout.EmailVerificationStep;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.task.OrderedTask;
import org.talberia.backbone.task.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's task provider: builds each onboarding, account, document, Validic and consent task on
 * first request under its "TaskProvider.TASK_..." key and keeps it until clearTasks.
 */
public class TaskProviderImpl extends TaskProvider {

    private static final String TASK_ID_SIGN_UP = "TaskProvider.TASK_ID_SIGN_UP";
    private static final String TASK_ID_SIGN_IN = "TaskProvider.TASK_ID_SIGN_IN";
    private static final String TASK_ID_DOCUMENTS = "TaskProvider.TASK_ID_DOCUMENTS";
    private static final String TASK_ID_EMAIL = "TaskProvider.TASK_ID_EMAIL";
    private static final String TASK_VERIFICATION_EMAIL = "TaskProvider.TASK_VERIFICATION_EMAIL";
    private static final String TASK_ID_CREATE_USER_NAME = "TaskProvider.TASK_ID_CREATE_USER_NAME";
    private static final String TASK_ID_VALIDIC = "TaskProvider.TASK_ID_VALIDIC";
    private static final String TASK_ID_MULTIPLE_CONSENT = "TaskProvider.TASK_ID_MULTIPLE_CONSENT_";

    /**
     * Built tasks keyed by id; putTask can also fill it from outside, and it is emptied only by
     * clearTasks.
     */
    private final Map<String, Task> tasks = new HashMap<>();

    /**
     * Not serialized with the provider; a provider read back uses the application context.
     */
    private transient Context context;

    public TaskProviderImpl(Context context) {
        this.context = context;
    }

    @Override
    public Task getTask(String taskId) {
        // the e-mail verification and the create-username task are built anew for each contact sent
        Task task = taskId.equals(TASK_VERIFICATION_EMAIL) || taskId.equals(TASK_ID_CREATE_USER_NAME)
                ? null : tasks.get(taskId);
        // A cache miss, or one of the two always-rebuilt ids, goes to createTask. A null result is
        // not stored, so an unknown id is looked up again on every call.
        if (task == null) {
            task = createTask(taskId);
            if (task != null) {
                tasks.put(taskId, task);
            }
        }
        return task;
    }

    @Override
    public void putTask(String taskId, Task task) {
        // Overwrites any task already stored under the same id.
        tasks.put(taskId, task);
    }

    @Override
    public void clearTasks() {
        // Each cached task is built anew on its next getTask.
        tasks.clear();
    }

    private Context getContext() {
        // The field is null after deserialization; storing the application context here makes
        // later calls skip this lookup.
        if (context == null) {
            context = MainApp.appContext;
        }
        return context;
    }

    private Task createTask(String taskId) {
        switch (taskId) {
            case TASK_ID_SIGN_UP:
                return new SignUpTask(getContext());
            case TASK_ID_SIGN_IN:
                return new SignInTask(getContext());
            case TASK_ID_DOCUMENTS:
                return new DocumentsTask(TASK_ID_DOCUMENTS);
            case TASK_ID_EMAIL:
                return new OrderedTask(TASK_ID_EMAIL, new EmailStep("id_email"));
            case TASK_VERIFICATION_EMAIL:
                // waits for the address the e-mail change step just sent
                EmailVerificationStep verificationStep = new EmailVerificationStep("id_email_verification");
                verificationStep.setStepLayoutClass(EmailVerificationCognitoStepLayout.class);
                // Copies the static pending address as it is at build time, which is why getTask
                // never reuses this task.
                verificationStep.setEmail(EmailChangeCognitoStepLayout.pendingEmail);
                return new OrderedTask(TASK_VERIFICATION_EMAIL, verificationStep);
            case TASK_ID_CREATE_USER_NAME:
                // The code went to the e-mail address or the phone the forgot-username screens used.
                String email = RequestUsernameStepLayout.lastEmail != null ? RequestUsernameStepLayout.lastEmail : "";
                String phone = RequestUsernameStepLayout.resultKey != null ? RequestUsernameStepLayout.resultKey : "";
                CreateUserNameStep createUserNameStep = new CreateUserNameStep("CreateUserName");
                createUserNameStep.setEmail(email);
                createUserNameStep.setPhoneNumber(phone);
                // Nulls become "" above, so the setters never get null. For example, with
                // lastEmail null and resultKey "5551234", email is "" and the contact is
                // "5551234"; any non-empty e-mail takes precedence over the phone.
                createUserNameStep.setContact(email.isEmpty() ? phone : email);
                return new OrderedTask(TASK_ID_CREATE_USER_NAME, createUserNameStep);
            case TASK_ID_VALIDIC:
                return new ValidicTask(TASK_ID_VALIDIC);
            default:
                // An id made of this prefix plus any suffix builds the whole consent set and is
                // then read back from the map. If no consent task was stored under that exact id,
                // null comes back and nothing is cached.
                if (taskId.startsWith(TASK_ID_MULTIPLE_CONSENT)) {
                    // The consent tasks are built together and each one registers itself here.
                    MultipleConsentTask.buildConsentTasks(getContext(), this, TASK_ID_MULTIPLE_CONSENT);
                    return tasks.get(taskId);
                }
                // Unknown ids give null, which getTask returns as is.
                return null;
        }
    }
}
