/*
 * Shows the upload screen for one body-area photo. It sends the step's image path to the visit
 * repository, records each successful upload in per-area image lists kept in preferences through
 * Util, and builds the final JSON summary once every area is done. initialize inflates the view
 * and starts uploadImage; the Rx result comes back on the main thread to onUploadResult or
 * onUploadError, and the failure paths offer a dialog that calls uploadImage again. The step
 * object carries the take-another count, the previous section and the takeAnother flag between
 * visits. Take another and back both save with ACTION_PREV. Next removes the current area from the
 * preference list and, once none remain, calls getUploadJson before saving with ACTION_NEXT.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import applogger.AppLogger;

import app.services.SessionCache;
import app.session.ResourceUtils;

import base.LoadingView;

import com.sydalio.android.Sydalio;
import com.google.gson.GsonBuilder;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.PsoriasisImageModel;
import com.thread.TURBO.model.PsoriasisModel;
import com.thread.TURBO.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

@SuppressLint("ViewConstructor")
public class PsoriasisSkinTrackerUploadLayout extends RelativeLayout implements StepLayout, View.OnClickListener, LoadingView {
    private final String className = getClass().getName();
    public String userId;
    public String studyId;
    public String taskIdentifier;
    /**
     * Copied from the step in initialize. The value "noImagePath" means there is nothing to
     * upload.
     */
    public String imagePath;
    /**
     * These four flags are filled from the "psoriasisArea" preferences by readCheckboxPrefs.
     */
    public boolean lowerChecked;
    public boolean shoulderChecked;
    public boolean upperChecked;
    public boolean noPsoriasisChecked;
    private final Context context;
    private PsoriasisSkinTrackerUploadStep step;
    private StepResult<Object> stepResult;
    private StepCallbacks stepCallbacks;
    /**
     * Counts taps for this layout instance only. It is separate from the step's
     * takeAnotherPhotoCount, which lasts across visits.
     */
    private int takeAnotherClickCount = 0;
    private final int maxTakeAnotherCount = 3;

    private View progressView;
    private AppCompatTextView uploadSuccessText;
    private CharSequence uploadSuccessLabel;
    private Button nextButton;
    private Button takeAnotherButton;
    /**
     * These per-area lists gather models added in this instance. They are written to preferences
     * only when preferences do not yet hold a list for that area.
     */
    private final List<PsoriasisImageModel> upperImageModels = new ArrayList<>();
    private final List<PsoriasisImageModel> shoulderImageModels = new ArrayList<>();
    private final List<PsoriasisImageModel> lowerImageModels = new ArrayList<>();
    /**
     * These keys must match the keys Util.getImagesFromPref returns. The same literals are
     * repeated in getUploadJson and onUploadResult.
     */
    private final String lowerImageKey = "lowerImageModel";
    private final String upperImageKey = "upperImageModel";
    private final String shoulderImageKey = "shoulderImageModel";

    public PsoriasisSkinTrackerUploadLayout(Context context) {
        super(context);
        this.context = context;
    }

    private void hideProgress() {
        progressView.setVisibility(GONE);
    }


    /**
     * With a maximum of 3, the third tap hides the button, and the step is still saved as a
     * take-another request on that tap.
     */
    private void onTakeAnotherClicked(View view) {
        takeAnotherClickCount++;
        if (takeAnotherClickCount >= maxTakeAnotherCount) {
            takeAnotherButton.setVisibility(View.GONE);
        }
        saveTakeAnother();
    }

    private void onRetryPositive(DialogInterface dialog, int id) {
        uploadImage();
    }

    private void onRetryNegative(DialogInterface dialog, int id) {
        // Cancel runs the back path, which removes the last image of the current section and saves
        // with ACTION_PREV.
        this.isBackEventConsumed();
    }

    private void showProgress() {
        progressView.setVisibility(VISIBLE);
        // The view is made visible at alpha 0 so the showLoading animation fades it in from
        // transparent.
        progressView.setAlpha(0.f);
    }

    /**
     * Reads the list of PsoriasisModel stored under "set" in the "PsoriasisSideSkinTracker" step
     * result and turns it into a list of maps. Each map holds one body part and the images
     * recorded for that part, and the list is stored as JSON in stepResult. A null list shows the
     * error dialog and returns before "uploadstep" is set, which makes onClick stop without
     * advancing. An empty list becomes a single entry meaning no psoriasis. A model whose body
     * part matches none of the three areas is skipped.
     */
    private void getUploadJson() {
        if (stepResult == null) stepResult = new StepResult<>(step);
        // This is an unchecked cast. A stored value of another list type would only fail later,
        // when elements are read.
        ArrayList<PsoriasisModel> models = (ArrayList<PsoriasisModel>) ((ViewTaskActivity) getContext()).getTaskResult()
                .getStepResult("PsoriasisSideSkinTracker").getResultForIdentifier("set");
        List<Map<String, Object>> dermatologistImageDetails = new ArrayList<>();
        if (models == null) {
            showErrorDialog();
            return;
        } else if (models.isEmpty()) {
            Map<String, Object> modelList = new HashMap<>();
            modelList.put("deviceType", "Android");
            modelList.put("id", "i_don_t_have_psoriasis");
            modelList.put("bodyPart", "I don't have any psoriasis right now");
            dermatologistImageDetails.add(modelList);
        } else {
            for (int i = 0; i < models.size(); i++) {
                Map<String, Object> modelList = new HashMap<>();
                PsoriasisModel model = models.get(i);
                modelList.put("deviceType", "Android");
                modelList.put("id", model.getId());
                modelList.put("bodyPart", model.getBodyPart());
                modelList.put("estimatePercentage", model.getEstimate());
                modelList.put("lesionSide", model.getSide());
                // Body parts are matched case-insensitively. If preferences hold no image list for
                // the matching area, the entry is sent without an "images" key.
                if (model.getBodyPart().equalsIgnoreCase("Upper body and neck")) {
                    List<Map<String, Object>> upperList = new ArrayList<>();
                    HashMap<String, ArrayList<PsoriasisImageModel>> upperimagesFromPrefs = Util.getImagesFromPref();
                    if (upperimagesFromPrefs.get("upperImageModel") != null) {
                        for (int k = 0; k < upperimagesFromPrefs.get("upperImageModel").size(); k++) {
                            Map<String, Object> images = new HashMap<>();
                            images.put("path", upperimagesFromPrefs.get("upperImageModel").get(k).getImage());
                            images.put("score", upperimagesFromPrefs.get("upperImageModel").get(k).getScore());
                            upperList.add(images);
                        }
                        modelList.put("images", upperList);
                    }
                }
                else if (model.getBodyPart().equalsIgnoreCase("Shoulders, arms and hands")) {
                    List<Map<String, Object>> shoulderList = new ArrayList<>();
                    HashMap<String, ArrayList<PsoriasisImageModel>> shoulderimagesFromPrefs = Util.getImagesFromPref();
                    if (shoulderimagesFromPrefs.get("shoulderImageModel") != null) {
                        for (int k = 0; k < shoulderimagesFromPrefs.get("shoulderImageModel").size(); k++) {
                            Map<String, Object> images = new HashMap<>();
                            images.put("path", shoulderimagesFromPrefs.get("shoulderImageModel").get(k).getImage());
                            images.put("score", shoulderimagesFromPrefs.get("shoulderImageModel").get(k).getScore());
                            shoulderList.add(images);
                        }
                        modelList.put("images", shoulderList);
                    }
                }
                else if (model.getBodyPart().equalsIgnoreCase("Lower body, legs and feet")) {
                    List<Map<String, Object>> lowerList = new ArrayList<>();
                    HashMap<String, ArrayList<PsoriasisImageModel>> lowerimagesFromPrefs = Util.getImagesFromPref();
                    if (lowerimagesFromPrefs.get("lowerImageModel") != null) {
                        for (int k = 0; k < lowerimagesFromPrefs.get("lowerImageModel").size(); k++) {
                            Map<String, Object> images = new HashMap<>();
                            images.put("path", lowerimagesFromPrefs.get("lowerImageModel").get(k).getImage());
                            images.put("score", lowerimagesFromPrefs.get("lowerImageModel").get(k).getScore());
                            lowerList.add(images);
                        }
                        modelList.put("images", lowerList);
                    }
                }
                // unknown body parts are left out of the upload
                else {
                    continue;
                }

                // This point is reached only for the three known areas, because the else branch
                // uses continue.
                dermatologistImageDetails.add(modelList);
            }
        }

        // Stored image lists and the shared side models are cleared only after the JSON is built,
        // so the next run of the task starts with no images.
        Util.removeAllImagePrefs();
        if (PsoriasisSideLayoutSkinTracker.models != null) {
            PsoriasisSideLayoutSkinTracker.models.clear();
        }
        // serializeNulls keeps map keys whose values are null, for example an estimate that was
        // never set, instead of dropping them.
        String upLoadjson = new GsonBuilder().serializeNulls().create().toJson(dermatologistImageDetails);
        stepResult.setResultForIdentifier("finalSkinTrackerResult", upLoadjson);
        // onClick reads this marker to decide whether to move to the next step.
        stepResult.setResultForIdentifier("uploadstep", "success");
    }

    private void onErrorPositive(DialogInterface dialog, int id) {
        uploadImage();
    }

    private void onErrorNegative(DialogInterface dialog, int id) {
        this.isBackEventConsumed();
    }

    /**
     * On success, when the session token is non-empty, a PsoriasisImageModel whose image is set to
     * that token value is appended to the preference list of the area at the head of
     * Util.getPrefs(). The stored list is read, extended and written back; the instance list is
     * used only when nothing is stored yet. For example, two stored upper images plus one success
     * with head "Upper body and neck" leaves three. This path expects the body-part list to hold
     * at least one entry.
     */
    private void onUploadResult(Boolean aBoolean) throws Exception {
        if (aBoolean) {

            AppLogger.debug("Psoriasis Image Upload At Path", SessionCache.INSTANCE.getSessionToken());
            if (SessionCache.INSTANCE.getSessionToken() != null && !SessionCache.INSTANCE.getSessionToken().isEmpty()) {
                ArrayList<String> sideList = Util.getPrefs();
                //set the image path if the body type is "Upper body and neck"
                if (sideList.get(0).equalsIgnoreCase("Upper body and neck")) {
                    PsoriasisImageModel imageModel = new PsoriasisImageModel();
                    imageModel.setImage(SessionCache.INSTANCE.getSessionToken());
                    upperImageModels.add(imageModel);
                    HashMap<String, ArrayList<PsoriasisImageModel>> upperimagesFromPrefs = Util.getImagesFromPref();
                    if (upperimagesFromPrefs.get("upperImageModel") != null) {
                        List<PsoriasisImageModel> temp = upperimagesFromPrefs.get("upperImageModel");
                        temp.add(imageModel);
                        Util.setUpperImageModelPrefs(temp);
                    } else {
                        Util.setUpperImageModelPrefs(upperImageModels);
                    }
                }
                //set the image path if the body type is "Shoulders, arms and hands"
                if (sideList.get(0).equalsIgnoreCase("Shoulders, arms and hands")) {
                    PsoriasisImageModel imageModel = new PsoriasisImageModel();
                    imageModel.setImage(SessionCache.INSTANCE.getSessionToken());
                    shoulderImageModels.add(imageModel);
                    HashMap<String, ArrayList<PsoriasisImageModel>> shoulderimagesFromPrefs = Util.getImagesFromPref();
                    if (shoulderimagesFromPrefs.get("shoulderImageModel") != null) {
                        List<PsoriasisImageModel> temp = shoulderimagesFromPrefs.get("shoulderImageModel");
                        temp.add(imageModel);
                        Util.setShoulderImageModelPrefs(temp);
                    } else {
                        Util.setShoulderImageModelPrefs(shoulderImageModels);
                    }
                }
                //set the image path if the body type is "Lower body, legs and feet"
                if (sideList.get(0).equalsIgnoreCase("Lower body, legs and feet")) {
                    PsoriasisImageModel imageModel = new PsoriasisImageModel();
                    imageModel.setImage(SessionCache.INSTANCE.getSessionToken());
                    lowerImageModels.add(imageModel);
                    HashMap<String, ArrayList<PsoriasisImageModel>> lowerimagesFromPrefs = Util.getImagesFromPref();
                    if (lowerimagesFromPrefs.get("lowerImageModel") != null) {
                        List<PsoriasisImageModel> temp = lowerimagesFromPrefs.get("lowerImageModel");
                        temp.add(imageModel);
                        Util.setLowerImageModelPrefs(temp);
                    } else {
                        Util.setLowerImageModelPrefs(lowerImageModels);
                    }
                }
            }
            // This restores the label captured in initialize, because an earlier failure may have
            // replaced the text with try_again.
            uploadSuccessText.setText(uploadSuccessLabel);
            uploadSuccessText.setVisibility(VISIBLE);
            hideLoading();
        } else {
            uploadSuccessText.setVisibility(VISIBLE);
            // Showing try_again here also makes the text tappable for a retry in onClick,
            // alongside the error dialog.
            Sydalio.setText(uploadSuccessText, R.string.try_again);
            hideLoading();
            showErrorDialog();
        }
    }

    /**
     * A thrown upload error is handled the same way as a false result.
     */
    private void onUploadError(Throwable throwable) throws Exception {
        uploadSuccessText.setVisibility(VISIBLE);
        showErrorDialog();
        Sydalio.setText(uploadSuccessText, R.string.try_again);
        hideLoading();
    }

    /**
     * The ids are fetched again on every call, so a retry uses current values. A null imagePath
     * does nothing, which leaves the loading overlay shown.
     */
    private void uploadImage() {
        userId = MainApp.storageComponents.getApiClient().getParticipantId();
        studyId = MainApp.storageComponents.getApiClient().getStudyId();
        taskIdentifier = step.getTask().getActivityId();
        if (imagePath != null) {
            // No upload happens for this value: the button is relabelled done and the text is
            // shown with its original label.
            if (imagePath.equals("noImagePath")) {
                Sydalio.setText(nextButton, ResourceUtils.getFormattedString(R.string.done));
                uploadSuccessText.setVisibility(VISIBLE);
                hideLoading();
            } else if (checkNetworkConnection()) {
                // The upload runs on the io scheduler, and results come back on the main thread
                // because both handlers touch views.
                MainApp.repositoryProvider.getVisitRepo().uploadFile(imagePath, taskIdentifier).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::onUploadResult, this::onUploadError);
            }

        }
    }

    /**
     * If the head of the body-part list differs from the section the step saved on its last
     * take-another or back, the count resets to 1 so the new area gets a fresh allowance. On the
     * first visit previousSection is "", so any area name differs.
     */
    public void updatePreviousSection() {
        ArrayList<String> sideArrayList = Util.getPrefs();
        if (!sideArrayList.isEmpty()) {
            String previousSection = sideArrayList.get(0);
            if (!step.getPreviousSection().equals(previousSection)) {
                step.setTakeAnotherPhotoCount(1);
            }
        }
    }

    @Override
    public void showLoading() {
        // showProgress runs when the animation starts, so the view becomes visible at alpha 0 and
        // then fades to 1.
        progressView.animate().alpha(1f).withStartAction(this::showProgress);
    }

    @Override
    public void hideLoading() {
        // The view is set to GONE only after the fade to 0 ends.
        progressView.animate().alpha(0f).withEndAction(this::hideProgress);
    }

    @Override
    public View getLayout() {
        return this;
    }

    /**
     * Order matters here. The layout must be inflated before any findViewById call, and the
     * success label is captured before the text is hidden or replaced with try_again.
     * updatePreviousSection must run before the count check so that a new area starts from 1. With
     * a fresh area, count 1 shows the button and becomes 2; the next visit shows it and makes 3;
     * the visit after that hides it.
     */
    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (PsoriasisSkinTrackerUploadStep) step;
        this.stepResult = result == null ? new StepResult<>(step) : result;
        if (step != null) this.imagePath = this.step.imagePath;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_psoriasis_upload, this, true);
        // The body-part list is read once, before the upload, and is used later to choose the
        // button label.
        final ArrayList<String> sideList = Util.getPrefs();
        progressView = findViewById(R.id.progress);
        showLoading();
        nextButton = (Button) findViewById(R.id.next_btn);
        uploadSuccessText = findViewById(R.id.tv_upload_successful);
        uploadSuccessLabel = uploadSuccessText.getText();
        uploadSuccessText.setVisibility(View.GONE);
        nextButton.setOnClickListener(this);
        uploadSuccessText.setOnClickListener(this);

        try {
            uploadImage();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("Exception In calling", e.getMessage());
        }

        updatePreviousSection();
        readCheckboxPrefs(context);
        takeAnotherButton = (Button) findViewById(R.id.btnTakeAnotherPhoto);

        if (this.step.getTakeAnotherPhotoCount() <= 2) {
            this.step.setTakeAnotherPhotoCount(this.step.getTakeAnotherPhotoCount() + 1);
            takeAnotherButton.setVisibility(VISIBLE);
        } else {
            takeAnotherButton.setVisibility(View.GONE);
        }

        takeAnotherButton.setOnClickListener((view) -> onTakeAnotherClicked(view));

        // One or no remaining areas gives a plain next label; more than one gives go-to-next-area.
        if (sideList.size() <= 1) {
            Sydalio.setText(nextButton, ResourceUtils.getFormattedString(R.string.next));
        } else {
            Sydalio.setText(nextButton, ResourceUtils.getFormattedString(R.string.go_to_next_area));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public boolean isBackEventConsumed() {
        String previousSection = null;
        ArrayList<String> previousImageList = Util.getPrefs();
        if (!previousImageList.isEmpty()) {
            previousSection = previousImageList.get(0);
            step.setPreviousSection(previousSection);//set the previous section value inside the step.
        }

        HashMap<String, ArrayList<PsoriasisImageModel>> imagesList = Util.getImagesFromPref();
        for (Map.Entry<String, ArrayList<PsoriasisImageModel>> entry : imagesList.entrySet()) {
            String key = entry.getKey();
            ArrayList<PsoriasisImageModel> imageList = entry.getValue();

            // An empty body-part list leaves previousSection null, so no image is removed and the
            // count is not changed.
            if (!TextUtils.isEmpty(previousSection)) {
                //removing psorisisImageModel modal if it is Upper body and neck
                if (previousSection.equalsIgnoreCase("Upper body and neck")) {
                    if (key.equalsIgnoreCase(upperImageKey) && (imageList != null && imageList.size() > 0)) {
                        imageList.remove(imageList.size() - 1);
                        Util.setUpperImageModelPrefs(imageList);
                        step.takeAnotherPhotoCount -= 1;
                    }
                }
                //removing psorisisImageModel modal if it is Shoulder, arms and hands
                if (previousSection.equalsIgnoreCase("Shoulders, arms and hands")) {
                    if (key.equalsIgnoreCase(shoulderImageKey) && (imageList != null && imageList.size() > 0)) {
                        imageList.remove(imageList.size() - 1);
                        Util.setShoulderImageModelPrefs(imageList);
                        step.takeAnotherPhotoCount -= 1;
                    }
                }

                //removing psorisisImageModel modal if it is Lower body, legs and feet
                if (previousSection.equalsIgnoreCase("Lower body, legs and feet")) {
                    if (key.equalsIgnoreCase(lowerImageKey) && (imageList != null && imageList.size() > 0)) {
                        imageList.remove(imageList.size() - 1);
                        Util.setLowerImageModelPrefs(imageList);
                        step.takeAnotherPhotoCount -= 1;
                    }
                }
            }
        }
        step.takeAnother = false;
        stepResult.setResultForIdentifier("IMAGE_PATH", imagePath);
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        return false;
    }

    public void readCheckboxPrefs(Context context) {
        // Mode 0 is MODE_PRIVATE. Missing keys read as false.
        SharedPreferences sharedPreference = context.getSharedPreferences("psoriasisArea", 0);
        upperChecked = sharedPreference.getBoolean("Upper_Checkbox", false);
        shoulderChecked = sharedPreference.getBoolean("Shoulder_Checkbox", false);
        lowerChecked = sharedPreference.getBoolean("Lower_Checkbox", false);
        noPsoriasisChecked = sharedPreference.getBoolean("No_Psoriasis_Checkbox", false);
    }

    /**
     * Returns true when Util reports a connection. Otherwise it shows a dialog that cannot be
     * dismissed by cancelling, where retry calls uploadImage again and cancel takes the back path.
     */
    public boolean checkNetworkConnection() {
        if (!Util.isNetworkAvailable(context)) { //Returns true if there is internet connection

            Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(context, R.style.my_dialog).setCancelable(false),
                                    Sydalio.getString(getResources(), R.string.INTERNET_CONNECTION_REQUIRED_TRY_AGAIN)),
                            Sydalio.getString(getResources(), R.string.try_again), (dialog, id) -> {
                                onRetryPositive(dialog, id);
                            }),
                    Sydalio.getString(getResources(), R.string.label_cancel), (dialog, id) -> {
                        onRetryNegative(dialog, id);
                    })
                    .create().show();
            return false;
        } else {

            return true;
        }

    }


    /**
     * This dialog cannot be dismissed by cancelling, so the user must choose retry, which uploads
     * again, or cancel, which goes back.
     */
    public void showErrorDialog() {
        Sydalio.setNegativeButton(Sydalio.setPositiveButton(Sydalio.setTitle(new AlertDialog.Builder(context, R.style.my_dialog).setCancelable(false),
                                Sydalio.getString(getResources(), R.string.SOMETHING_WENT_WRONG)),
                        Sydalio.getString(getResources(), R.string.try_again), (dialog, id) -> {
                            onErrorPositive(dialog, id);
                        }),
                Sydalio.getString(getResources(), R.string.label_cancel), (dialog, id) -> {
                    onErrorNegative(dialog, id);
                })
                .create().show();
    }

    /**
     * Records the current area as the previous section so that updatePreviousSection keeps the
     * count on return. It then sets takeAnother before saving with ACTION_PREV.
     */
    public void saveTakeAnother() {
        ArrayList<String> sideList = Util.getPrefs();
        if (!sideList.isEmpty()) {
            step.setPreviousSection(sideList.get(0));
        }
        step.takeAnother = true;
        stepCallbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // The later size check reads this same list object, so only the changes
                // removeSinglePrefs makes to it decide whether this was the last area.
                ArrayList<String> bodyParts = Util.getPrefs();
                if (bodyParts != null) {
                    Util.removeSinglePrefs(bodyParts);
                    if (bodyParts.size() == 0) {
                        Sydalio.setText(nextButton, ResourceUtils.getFormattedString(R.string.done));
                        getUploadJson();
                        // A null side-model list leaves "uploadstep" unset, so the click stops
                        // here while the error dialog is shown.
                        if (!"success".equals(stepResult.getResultForIdentifier("uploadstep"))) {
                            break;
                        }
                    }
                    ((ViewTaskActivity) getContext()).getTaskResult().getStepResult("PsoriasisSideSkinTracker").setResultForIdentifier("radioId", null);
                    stepCallbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
                }
                break;
            case R.id.tv_upload_successful:
                // The text acts as a retry control only while it shows try_again.
                if (uploadSuccessText.getText().toString().equals(ResourceUtils.getFormattedString(R.string.try_again))) {
                    uploadImage();
                }
                break;
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.stepCallbacks = callbacks;
    }
}
