/*
 * Shows the email address the participant signed up with and takes a replacement. Next checks the
 * address locally, then sends it to the API client along with the cached sign-up session and the
 * language id. A 200 reply saves the step forward with the new address under ID_EMAIL, and any
 * other reply or a network error shows a dialog while the step stays put. initialize reads the
 * host activity's task result, so this layout only works inside a ViewTaskActivity.
 */
package com.thread.TURBO.ui.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.sydalio.android.Sydalio;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.bridge.SessionInfo;
import com.thread.TURBO.bridge.body.MessageResponse;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import app.session.PrefKeys;
import app.session.PreferenceCache;

/**
 * Sign-up's "Wrong email address? Change it": the address registered, a field for the right one;
 * Next changes it for the participant just signed up (with the sign-up session) and goes on with
 * the new address under ID_EMAIL, where the e-mail verification step is made anew.
 */
public class EmailChangeStepLayout extends LinearLayout implements StepLayout {

    private Step step;
    private StepCallbacks callbacks;
    private EditText emailInput;

    public EmailChangeStepLayout(Context context) {
        super(context);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = step;
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cognito_change_email, this, true);
        emailInput = findViewById(R.id.et_new_email);
        // The context must be a ViewTaskActivity, or this cast throws ClassCastException.
        TaskResult taskResult = ((ViewTaskActivity) getContext()).getTaskResult();
        // An earlier change takes precedence over registration, so after a second change the
        // screen shows the address from the first change.
        StepResult registered = taskResult.getStepResult("EmailChange") != null
                ? taskResult.getStepResult("EmailChange") : taskResult.getStepResult("Registration");
        // String.valueOf turns a missing ID_EMAIL into the text "null" rather than throwing.
        Sydalio.setText((TextView) findViewById(R.id.tv_email), String.valueOf(registered.getResultForIdentifier("ID_EMAIL")));
        findViewById(R.id.btCognitoNext).setOnClickListener(v -> changeEmail(emailInput.getText().toString().trim()));
    }

    private void changeEmail(String email) {
        // An invalid address only shows a dialog, and no request is made.
        if (!org.talberia.backbone.utils.TextUtils.isValidEmail(email)) {
            showMessage(Sydalio.getString(getResources(), R.string.label_please_enter_valid_email_address));
            return;
        }
        // getOrDefault yields null when no sign-up session is cached, and that null is passed to
        // the API call as it is.
        SessionInfo sessionInfo = PreferenceCache.getOrDefault(PrefKeys.regTempSession, null);
        String languageId = PreferenceCache.getPreferences(true).getString("languageId", "");
        MainApp.storageComponents.getApiClient().sendEmailWithSession(email, sessionInfo, languageId)
                .compose(ObservableUtils.applyDefault())
                .subscribe(response -> onEmailChanged(email, response),
                        error -> showMessage(Sydalio.getString(getResources(), R.string.label_server_problem)));
    }

    private void onEmailChanged(String email, DataResponse response) {
        // Only status 200 counts as success, so any other code, 201 included, goes to the error
        // branch.
        if (response.getStatusCode() == 200) {
            // The result is built fresh and holds only ID_EMAIL, so later steps see the new
            // address instead of the registered one.
            StepResult<Object> changed = new StepResult<>(step);
            changed.setResultForIdentifier("ID_EMAIL", email);
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, changed);
        } else {
            // On a non-200 reply, the response message is parsed as JSON into a MessageResponse,
            // whose message text is then shown.
            MessageResponse message = new Gson().fromJson(response.getMessage(), MessageResponse.class);
            showMessage(Sydalio.getString(message.getMessage(), message.getMessage()));
        }
    }

    private void showMessage(String message) {
        Sydalio.setPositiveButton(Sydalio.setMessage(new AlertDialog.Builder(getContext()), message),
                Sydalio.getString(getResources(), R.string.label_ok), (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public boolean isBackEventConsumed() {
        // A back press saves nothing and returns false, so the host carries out the navigation.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
