/*
 * Uploads the captured target-lesion photo as soon as the step opens and records the outcome in
 * the step result. initialize takes the local path from the shared data manager. upload then
 * either shows the success text at once for the "noImagePath" marker, or checks the network and
 * sends the file through the visit repository on an IO thread, handling the reply on the main
 * thread. A successful reply stores the session token through setS3Path and, when an outline path
 * exists, packs a JSON final result and deletes the local file. Failures and a missing network
 * both open non-cancelable dialogs whose buttons retry the upload or go back.
 */
package com.thread.TURBO.ui.layout.targetlesion;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.sydalio.android.Sydalio;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.utils.Util;

import java.io.File;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.TextUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import app.services.SessionCache;

public class UplodLayoutTargetLesion extends RelativeLayout implements StepLayout, View.OnClickListener {
    private StepResult<Object> result;
    private StepCallbacks callbacks;
    private TargetLesionUploadStep step;
    public String localPath;
    private View progressView;
    private AppCompatTextView successText;
    private CharSequence successLabel;
    private final String screenName = "UploaderScreen";

    public UplodLayoutTargetLesion(Context context) {
        super(context);
    }

    public UplodLayoutTargetLesion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UplodLayoutTargetLesion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * uploadResponse receives the session token from onUploadResult. The stored value is a
     * one-element array holding deviceType "Android", id "Target Lesion" and an images array with
     * one entry of path and a fixed score text, saved under "finalresult" together with
     * "uploadstep" set to "success".
     */
    private void packUploadResult(String uploadResponse) {
        if (result == null) {
            result = new StepResult(step);
        }
        JsonArray jsonArrayImages = new JsonArray();
        JsonObject jsonObjectImages = new JsonObject();
        jsonObjectImages.addProperty("path", uploadResponse);
        jsonObjectImages.addProperty("score", "76.96031");
        jsonArrayImages.add(jsonObjectImages);


        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("deviceType", "Android");
        jsonObject.addProperty("id", "Target Lesion");
        jsonObject.add("images", jsonArrayImages);

        JsonArray jsonArray = new JsonArray();
        jsonArray.add(jsonObject);
        Gson gson = new Gson();
        String finalResult = gson.newBuilder().create().toJson(jsonArray);
        result.setResultForIdentifier("finalresult", finalResult);
        result.setResultForIdentifier("uploadstep", "success");

        // The stored path is cleared only when the delete succeeds, so a failed delete leaves it
        // in place.
        File file = new File(MainApp.appComponents.getResourceManager().getTargetLesion().localPath);
        if (file.exists()) {
            if (file.delete()) {
                MainApp.appComponents.getResourceManager().setLocalPath(null);
            }
        }
    }

    /**
     * Both retry handlers re-run upload, which checks the network again; both cancel handlers go
     * back through isBackEventConsumed with the current result.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        upload();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        isBackEventConsumed();
    }

    private void onRetryAfterErrorClicked(DialogInterface dialog, int which) {
        upload();
    }

    private void onCancelAfterErrorClicked(DialogInterface dialog, int which) {
        isBackEventConsumed();
    }


    private void onUploadResult(Boolean response) throws Exception {
        if (response) {
            // A null or empty token skips the data-manager update and the result packing, yet the
            // success label is still shown below.
            if (SessionCache.INSTANCE.getSessionToken() != null && !SessionCache.INSTANCE.getSessionToken().isEmpty()) {
                MainApp.appComponents.getResourceManager().setS3Path(SessionCache.INSTANCE.getSessionToken());
                String json = MainApp.appComponents.getResourceManager().getTargetLesion().outlinePath;
                // When this photo left no outline path, onUploadSuccess is called, which does
                // nothing, and no final result is packed.
                if (TextUtils.isEmpty(json)) {
                    onUploadSuccess(SessionCache.INSTANCE.getSessionToken());
                } else {
                    try {
                        packUploadResult(SessionCache.INSTANCE.getSessionToken());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // successLabel is the view's original text saved in initialize, which replaces any
            // earlier try-again text.
            successText.setText(successLabel);
            successText.setVisibility(VISIBLE);
        } else {
            // A false response is handled like an error: the try-again text replaces the label and
            // the error dialog opens.
            successText.setVisibility(VISIBLE);
            Sydalio.setText(successText, R.string.try_again);
            showUploadError();
        }
    }

    private void onUploadError(Throwable throwable) throws Exception {
        successText.setVisibility(VISIBLE);
        showUploadError();
        Sydalio.setText(successText, R.string.try_again);
    }

    private void upload() {
        // The activity id is read before any check, so the step's task must be set before
        // initialize or this throws.
        String activityId = step.getTargetLesionTask().getActivityId();
        // A null path, left when the data manager had none, shows nothing and uploads nothing.
        if (localPath == null) {
            return;
        } else {
            // The marker set by CompleteLayoutTargetLesion on Back means there is no file, so the
            // success text appears without an upload.
            if (localPath.equals("noImagePath")) {
                successText.setVisibility(VISIBLE);
            } else {
                // With no network a dialog is shown, and the upload resumes only through its retry
                // button.
                if (!checkNetwork())
                    return;
                // The file is sent on an IO thread and the reply handled on the main thread, since
                // both handlers change views.
                MainApp.repositoryProvider.getVisitRepo().uploadFile(localPath, activityId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> onUploadResult(response), throwable -> onUploadError(throwable));
            }
        }

    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (TargetLesionUploadStep) step;
        this.result = result != null ? result : new StepResult(step);
        String tempLocalPath = MainApp.appComponents.getResourceManager().getTargetLesion().localPath;
        // An empty stored path leaves localPath as it was, which is null for a new layout.
        if (!TextUtils.isEmpty(tempLocalPath)) {
            localPath = tempLocalPath;
        }
        LayoutInflater.from(getContext()).inflate(R.layout.layout_target_lesion_psoriasis_upload, this, true);
        progressView = findViewById(R.id.progress);
        findViewById(R.id.next_btn).setOnClickListener(this);
        successText = findViewById(R.id.tv_upload_successful);
        // The original text is kept so onUploadResult can restore it after a try-again message.
        successLabel = successText.getText();
        successText.setVisibility(GONE);
        successText.setOnClickListener(this);
        // The upload starts only after the views it updates have been found.
        upload();
    }

    @Override
    public boolean isBackEventConsumed() {
        // Going back keeps the result, including any packed final result.
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        return false;
    }

    public void onUploadSuccess(String fileUrl) {
    }

    public boolean checkNetwork() {
        if (!Util.isNetworkAvailable(getContext())) {
            Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(getContext()).setCancelable(false), Sydalio.getString(getResources(), R.string.no_internet)), Sydalio.getString(getResources(), R.string.try_again), (dialog, which) -> onRetryClicked(dialog, which)),
                    Sydalio.getString(getResources(), R.string.label_cancel), (dialog, i) -> onCancelClicked(dialog, i)).create().show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both the next button and the success text go forward with the current result.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    public void showUploadError() {
        // A step already left (Next does not wait for the upload) shows no dialog.
        if (!isAttachedToWindow())
            return;
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(getContext()).setCancelable(false), Sydalio.getString(getResources(), R.string.no_internet)), Sydalio.getString(getResources(), R.string.try_again), (dialog, which) -> onRetryAfterErrorClicked(dialog, which)),
                Sydalio.getString(getResources(), R.string.label_cancel), (dialog, i) -> onCancelAfterErrorClicked(dialog, i)).create().show();
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
