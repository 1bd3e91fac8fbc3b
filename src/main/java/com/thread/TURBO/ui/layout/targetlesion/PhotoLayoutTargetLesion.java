/*
 * Runs the target-lesion photo screen. After the permission checks it binds a CameraX back-camera
 * preview, a low-latency still capture and a latest-frame analysis that passes frames to the image
 * classifier. When the stored grant flag and the live check both say no, the camera frame is
 * hidden and a settings panel offers app settings or, for optional steps, a skip. A capture writes
 * a uniquely named JPEG under the skinTracker folder, then finishWithImage hands the path to the
 * shared data manager and the step result and moves on. Permission and lifecycle outcomes arrive
 * as string events through onEvent.
 */
package com.thread.TURBO.ui.layout.targetlesion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ExperimentalGetImage;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.sydalio.android.Sydalio;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.common.MlKitException;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.Profile;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;

import classifier.ImageClassifier;
import org.greenrobot.eventbus.Subscribe;
import app.session.PreferenceCache;
import app.session.PrefKeys;
import com.google.mlkit.vision.common.InputImage;

public class PhotoLayoutTargetLesion extends RelativeLayout implements StepLayout, View.OnClickListener {
    private StepResult<String> result;
    private StepCallbacks callbacks;
    private TargetLesionPhotoStep step;
    /**
     * Set on the main thread only after a capture is saved; finishWithImage passes it on.
     */
    public String imagePath;
    /**
     * Appended by getCurrentNameConvention, so every capture file ends in .jpeg.
     */
    public String extension = ".jpeg";
    private RelativeLayout cameraBg, tagBg;
    private PreviewView previewView;
    private FrameLayout frameLayout;
    private Button captureButton;
    private ImageView capturedOutline;
    private ImageView predictionImage;
    private TextView predictionText;
    private View progressView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ProcessCameraProvider cameraProvider;
    private ImageCapture imageCapture;
    /**
     * Capture callbacks run on this single background thread, so they switch to the UI thread
     * before touching views.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private Context context;
    private ViewTaskActivity activity;
    /**
     * Blocks a new classification while one is running; it is reset after process returns or
     * throws.
     */
    boolean analyzing = false;
    /**
     * Stays null until bindUseCases runs, and takePhoto ignores clicks until then.
     */
    ImageAnalysis imageAnalysis = null;

    public PhotoLayoutTargetLesion(Context context) {
        super(context);
        this.context = context;
        // The context must be a ViewTaskActivity, or this cast throws; permission checks, event
        // registration and the camera lifecycle all go through it.
        activity = (ViewTaskActivity) context;
    }

    public PhotoLayoutTargetLesion(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoLayoutTargetLesion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupSettingViews() {
        findViewById(R.id.next_btn_setting).setOnClickListener(this);
        TextView tvSkip = findViewById(R.id.tv_skip_question_setting);
        tvSkip.setOnClickListener(this);
        // INVISIBLE rather than GONE keeps the skip link's space in the layout when the step is
        // mandatory.
        if (step.isOptional()) {
            tvSkip.setVisibility(VISIBLE);
        } else {
            tvSkip.setVisibility(INVISIBLE);
        }
        TextView studyNmae = findViewById(R.id.study_setting);
        StudyModel studyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(getContext());
        String setting_NameText = Sydalio.getString(getResources(), R.string.text_study_setting);
        // The study name from the about resource fills the placeholder of the setting text, and
        // the result is rendered as HTML.
        Sydalio.setText(studyNmae, Html.fromHtml(String.format(setting_NameText, studyModel.getName())));
        Sydalio.setText(findViewById(R.id.turn_on_camera), Html.fromHtml(Sydalio.getString(getResources(), R.string.turn_on_camera)));
    }

    private void setupCameraView() {
        captureButton.setOnClickListener(this);
        if (step != null) {
            startCamera();
        }

        //Pre populate outline image
        String outlinePath = PreferenceCache.get(PrefKeys.targetLesionOutlineImage);
        if (outlinePath != null && !outlinePath.isEmpty()){
            Bitmap outlineImage = BitmapFactory.decodeFile(outlinePath);
            capturedOutline.setImageBitmap(outlineImage);
            capturedOutline.setVisibility(VISIBLE);
        }
        else{
            capturedOutline.setVisibility(GONE);
        }
    }

    private void onCameraProviderReady() {
        bindUseCases(cameraProvider);
    }

    private void awaitCameraProvider(){
        try {
            // The listener runs on the main executor after the future completes, so get() returns
            // without blocking; binding is then posted to the preview view's queue.
            cameraProvider = cameraProviderFuture.get();
            previewView.post(this::onCameraProviderReady);
        } catch (ExecutionException | InterruptedException e) {}
    }

    /**
     * The path goes to the data manager, where the upload step reads it (also as the outline the
     * complete step keeps for the next photo), and to the result under "IMAGE_PATH".
     */
    private void finishWithImage() {
        MainApp.appComponents.getResourceManager().setLocalPath(imagePath);
        MainApp.appComponents.getResourceManager().setOutlinePath(imagePath);
        result.setResultForIdentifier("IMAGE_PATH", imagePath);
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    private void startCamera() {
        // Getting the provider is asynchronous; awaitCameraProvider continues once it is ready.
        cameraProviderFuture = ProcessCameraProvider.getInstance(activity);
        cameraProviderFuture.addListener(this::awaitCameraProvider, ContextCompat.getMainExecutor(activity));
    }

    public String getCurrentNameConvention() {
        String studyName = MainApp.storageComponents.getApiClient().getStudyName();
        // Characters other than letters, digits, backslash, underscore and hyphen become spaces,
        // then underscores become hyphens; spaces in the study name are kept.
        studyName = studyName.replaceAll("[^a-zA-Z0-9\\\\_-]", " ");
        studyName = studyName.replaceAll("\\_", "-");
        Profile profile = MainApp.appComponents.getResourceManager().getStoredProfile();
        // A missing profile or id leaves this empty, which puts a double hyphen between study name
        // and timestamp.
        String participantId = "";
        if (profile != null) {
            participantId = profile.getUserDefinedParticipantId();
            if (participantId != null && !participantId.isEmpty()) {
                participantId = participantId.replaceAll("[^a-zA-Z0-9\\\\_-]", " ");
                participantId = participantId.replaceAll("\\_", "-");
                // Example: "ab_c d!" becomes "ab_c d ", then "ab-c d ", then "ab-c-d-".
                participantId = participantId.replaceAll("\\s+", "-");
            } else {
                participantId = "";
            }
        }
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date());
        // Removing symbols and punctuation strips the pattern's hyphens and colons, leaving the
        // form yyyyMMddTHHmmss.
        timeStamp = timeStamp.replaceAll("[\\p{S}\\p{P}\u00ba]+", "");
        timeStamp = timeStamp.replaceAll("\\s+", "T");
        String uniqueId = UUID.randomUUID().toString();
        // A random UUID holds only hex digits and hyphens, so these replacements leave it
        // unchanged.
        uniqueId = uniqueId.replaceAll("[^a-zA-Z0-9\\\\_-]", " ");
        uniqueId = uniqueId.replaceAll("\\_", "-");
        uniqueId = uniqueId.replaceAll("\\s+", "-");

        // Example: study "Skin Study" and participant "ab-c-d-" give "Skin Study-ab-c-d--"
        // followed by the timestamp, a hyphen, the UUID and then the extension.
        String name = studyName + "-" + participantId + "-" + timeStamp + "-" + uniqueId;
        // This pass only cleans separators again; spaces from the study name stay in the file
        // name.
        name = name.replaceAll("[^a-zA-Z0-9\\\\_-]", " ");
        name = name.replaceAll("\\_", "-");
        name = name + extension;
        return name;
    }

    Executor getExecutor() {
        // The main-thread executor means the frame analyzer and its classifier calls run on the UI
        // thread.
        return ContextCompat.getMainExecutor(getContext());

    }

    @Override
    public View getLayout() {
        return this;
    }

    public Step getStep() {
        return step;
    }

    void bindUseCases(@NonNull ProcessCameraProvider cameraProvider) {
        // Unbinding first means a repeated bind starts with no use cases bound.
        cameraProvider.unbindAll();
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();
        imageAnalysis =
                new ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build();
        imageAnalysis.setAnalyzer(getExecutor(), new FrameAnalyzer());
        // All three use cases follow the activity's lifecycle, so the camera stops and starts with
        // it.
        cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageCapture, imageAnalysis);
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (TargetLesionPhotoStep) step;
        this.result = result != null ? result : new StepResult(step);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_target_lesion_photo_capture, this, true);
        cameraBg = findViewById(R.id.ll_camera_bg);
        tagBg = findViewById(R.id.ll_tag_bg);
        frameLayout = findViewById(R.id.frame_layout);
        captureButton = findViewById(R.id.captureButton);
        previewView = findViewById(R.id.previewViewCamera);
        capturedOutline = findViewById(R.id.capturedOutline);
        progressView = findViewById(R.id.progress);
        predictionImage = findViewById(R.id.predictionImage);
        predictionText = findViewById(R.id.predictionText);

        // The flag defaults to true, so the first visit checks and asks for permission; a stored
        // false, written on a "notgranted" event, shows the settings panel unless permission has
        // since been granted.
        if (PreferenceCache.getPreferences(true).getBoolean("isPerGrant", true)) {
            // Earlier registrations are cleared and this layout registered so permission and
            // lifecycle events reach onEvent.
            activity.unRegisterAllEvents();
            activity.registerEvent(this);
            if (activity.checkPermission(false)) {
                // While a PIN is pending the camera is not set up here.
                if (!activity.isPinRequested) {
                    frameLayout.setVisibility(VISIBLE);
                    setupCameraView();
                }
            } else {
                // onEvent's "granted" and "notgranted" branches then store the flag and set up
                // either the camera or the settings panel.
                activity.checkPermission(true);
            }
        } else {
            activity.unRegisterAllEvents();
            activity.registerEvent(this);
            if (activity.checkPermission(false)) {
                if (!activity.isPinRequested)
                    setupCameraView();
            } else {
                frameLayout.setVisibility(GONE);
                setupSettingViews();
            }
        }
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, result);
        // Goes back with the current result and returns true, unlike the other target-lesion
        // layouts, which return false.
        return true;
    }

    public class FrameAnalyzer implements ImageAnalysis.Analyzer {
        public FrameAnalyzer() {
        }

        @OptIn(markerClass = ExperimentalGetImage.class)
        @Override
        public void analyze(@NonNull ImageProxy imageProxy) {
            // The frame is wrapped with its rotation before the busy check and is classified only
            // when no earlier call is running.
            InputImage analyzeImage =
                    InputImage.fromMediaImage(imageProxy.getImage(), imageProxy.getImageInfo().getRotationDegrees());
            if (!analyzing) {
                analyzing = true;
                try {
                    ImageClassifier imageClassifier = ImageClassifier.getInstance();
                    imageClassifier.process(analyzeImage);
                    analyzing = false;
                } catch (MlKitException e) {
                    e.printStackTrace();
                    analyzing = false;
                }
            }
            // Closing the proxy in every case lets CameraX deliver the next frame.
            imageProxy.close();
        }
    }

    void takePhoto() {
        if (imageAnalysis == null) {
            return;
        }
        // Analysis stops and the button and panels are disabled or hidden so no second capture
        // starts while this one is written.
        imageAnalysis.clearAnalyzer();
        captureButton.setFocusable(false);
        captureButton.setEnabled(false);
        cameraBg.setVisibility(GONE);
        tagBg.setVisibility(GONE);
        String path = Util.getFilePath() + "skinTracker/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File outputFile = new File(dir, getCurrentNameConvention());
        try {
            // A leftover file with the same name is replaced by a new empty one before CameraX
            // writes into it.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ImageCapture.OutputFileOptions outputFileOptions =
                new ImageCapture.OutputFileOptions.Builder(outputFile).build();
        // Callbacks arrive on the single-thread executor, hence the switch to the UI thread inside
        // each.
        imageCapture.takePicture(outputFileOptions, executor,
                new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                        ThreadUtils.runOnUiThread(() -> {
                            // imagePath is set before finishWithImage, which reads it.
                            imagePath = outputFile.getAbsolutePath();
                            Util.hideProgressDialog();
                            finishWithImage();
                        });
                    }
                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        // On error the capture button, the analysis and the panels are restored.
                        exception.printStackTrace();
                        ThreadUtils.runOnUiThread(() -> {
                            Util.hideProgressDialog();
                            imageAnalysis.setAnalyzer(getExecutor(), new FrameAnalyzer());
                            captureButton.setFocusable(true);
                            captureButton.setEnabled(true);
                            cameraBg.setVisibility(VISIBLE);
                            tagBg.setVisibility(VISIBLE);
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.captureButton) {
            takePhoto();
        } else if (v.getId() == R.id.tv_skip_question_setting) {
            // Skip marks the activity and moves forward with the unchanged result; no image path
            // is stored.
            activity.isSkip = true;
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
        } else if (v.getId() == R.id.next_btn_setting) {
            Util.openAppSettings(getContext());
        }
    }

    @Subscribe
    public void onEvent(String event) {
        if (event.equalsIgnoreCase("onDataReady")) {
            // A finished PIN only clears the flag; the camera is not started from here.
            if (activity.isPinRequested) {
                activity.isPinRequested = false;
            }
        }
        if (event.equalsIgnoreCase("onPause")) {
            // When the settings panel is showing and the task is not discarded, a pause resets the
            // skip mark and sends the flow back one step after 100 ms with no result.
            if (!activity.isDiscarded)
                if (frameLayout.getVisibility() == View.GONE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.isSkip = false;
                            callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
                        }
                    }, 100);
                }
        }
        if (event.equalsIgnoreCase("granted")) {
            PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", true).apply();
            // A fresh grant is remembered and the camera set up without another initialize.
            setupCameraView();
        } else if (event.equalsIgnoreCase("notgranted")) {
            PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", false).apply();
            // A refusal is remembered, so later visits go straight to the settings panel unless
            // permission is granted by then.
            frameLayout.setVisibility(GONE);
            setupSettingViews();
        }
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
