/*
 * Camera screen that takes one skin photo. Initialize inflates the layout and, based on a stored
 * permission flag and the activity's permission check, either starts CameraX or shows a settings
 * screen. When the camera provider future completes, the preview, capture and analysis use cases
 * are bound to the activity's lifecycle. The analyzer runs ImageClassifier on each frame and
 * enables or disables the capture button by whichever of four score fields is largest. Capturing
 * writes a file under a generated name, stores its absolute path under IMAGE_PATH and moves
 * forward. The analyzing and capturing flags coordinate the analyzer with capture.
 */
package com.thread.TURBO.ui.layout.skintracker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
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

import org.greenrobot.eventbus.Subscribe;
import app.session.PreferenceCache;

public class PsoriasisPhotoLayoutSkinTracker extends RelativeLayout
        implements StepLayout, View.OnClickListener {

  private final Context context;
  /**
   * The constructor casts the context, so this layout only works when hosted by a
   * ViewTaskActivity.
   */
  private final ViewTaskActivity taskActivity;
  private PsoriasisPhotoSkinTracker step;
  private StepCallbacks callbacks;
  private StepResult<Object> stepResult;
  private PreviewView previewView;
  private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
  private ProcessCameraProvider cameraProvider;
  private ImageCapture imageCapture;
  private RelativeLayout cameraBackground;
  private RelativeLayout tagBackground;
  private FrameLayout frameLayout;
  private Button captureButton;
  private TextView predictionText;
  private ImageView predictionImage;
  /**
   * A single background thread that CameraX uses to write the captured file and run the save
   * callbacks. onImageSaved hops back to the UI thread.
   */
  private final Executor executor = Executors.newSingleThreadExecutor();
  private View progressView;
  public String imagePath;
  /**
   * Overwritten in initialize with the step's count. It becomes the last hyphen-separated part of
   * the file name.
   */
  private int photoCount = 1;
  /**
   * Set while a frame is being classified. Frames that arrive meanwhile are closed without being
   * processed.
   */
  private boolean analyzing = false;
  /**
   * Volatile because takePhoto sets it on the UI thread while onError clears it on the capture
   * executor thread. While true, the analyzer never re-enables the button.
   */
  private volatile boolean capturing = false;
  private float allowedScoreOne;
  private float notVisibleScore;
  private float notAllowedScore;
  private float allowedScoreTwo;
  /**
   * Appended to every name that getCurrentNameConvention builds.
   */
  public String fileExtension = ".jpeg";

  public PsoriasisPhotoLayoutSkinTracker(Context context) {
    super(context);
    this.context = context;
    this.taskActivity = (ViewTaskActivity)context;
  }

  /**
   * Used when camera permission is unavailable. It wires the settings button and skip link to
   * onClick.
   */
  private void setupSettingViews() {
    Button settingButton = findViewById(R.id.next_btn_setting);
    settingButton.setOnClickListener(this);
    TextView skipView = findViewById(R.id.tv_skip_question_setting);
    skipView.setOnClickListener(this);

    // The skip link is shown only for optional steps. INVISIBLE keeps its space in the layout.
    if (this.step.isOptional()) {
      skipView.setVisibility(VISIBLE);
    } else {
      skipView.setVisibility(INVISIBLE);
    }

    TextView studyView = findViewById(R.id.study_setting);
    StudyModel study = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(getContext());
    // The study name fills the format string, and the result is rendered as HTML.
    studyView.setText(Html.fromHtml(String.format(getResources().getString(R.string.text_study_setting), study.getName())));
    
    TextView textView = findViewById(R.id.turn_on_camera);
    textView.setText(Html.fromHtml(getResources().getString(R.string.turn_on_camera)));
  }

  private void setupCaptureButton() {
    captureButton.setOnClickListener(this);
    // The camera starts only once initialize has set the step.
    if (this.step != null) {
      startCamera();
    }
  }

  private void onCameraReady() {
    bindCameraUseCases(cameraProvider);
  }

  /**
   * Runs on the main executor after the future completes, so get() returns without blocking.
   * Binding is posted to previewView so it runs after work already queued on that view.
   */
  private void onCameraProviderReady() {
    try {
      cameraProvider = cameraProviderFuture.get();
      previewView.post(this::onCameraReady);
    } catch (ExecutionException | InterruptedException e) {
    }
  }

  private void finishCapture() {
    // Requires both stepResult and callbacks to be set. It is reached only after the image file
    // has been saved.
    stepResult.setResultForIdentifier("IMAGE_PATH", imagePath);
    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
  }

  private void startCamera() {
    cameraProviderFuture = ProcessCameraProvider.getInstance(this.taskActivity);
    cameraProviderFuture.addListener(this::onCameraProviderReady, ContextCompat.getMainExecutor(this.taskActivity));
  }

  /**
   * Builds a name from study, participant id, timestamp, UUID, the first preference entry and
   * photoCount, joined by hyphens. In each sanitizing pass, every character other than a letter,
   * digit, backslash, underscore or hyphen becomes a space, and underscores become hyphens.
   */
  public String getCurrentNameConvention() {
    String prefix = getContext().getString(R.string.bodyArea);
    // For example, the study name "My Study_1" becomes "My Study-1". Its space survives because
    // spaces are not collapsed here.
    String studyConvention = MainApp.storageComponents.getApiClient().getStudyName().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-");
    String profileConvention = "";
    Profile profile = MainApp.appComponents.getAccountStore().getProfile();
    // The participant id has whitespace collapsed as well, so "P 01_a" becomes "P-01-a". With no
    // id this part stays empty, which leaves two adjacent hyphens in the name.
    if(profile!=null && profile.getUserDefinedParticipantId()!=null && !profile.getUserDefinedParticipantId().isEmpty())
      profileConvention = profile.getUserDefinedParticipantId().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-").replaceAll("\\s+", "-");
    // Removing symbols and punctuation drops the dashes and colons of the pattern. That leaves 14
    // digits with a T after the eighth.
    String dateConvention = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(new Date()).replaceAll("[\\p{S}\\p{P}º]+", "").replaceAll("\\s+","T");
    // A UUID string holds only hex digits and hyphens, so these replacements leave it unchanged.
    String uuidConvention = UUID.randomUUID().toString().replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-").replaceAll("\\s+","-");
    String uiMode = ((String) Util.getPrefs().get(0)).replaceAll("[\\p{S}\\p{P}º]+", "").replaceAll("\\s+","-");

    String fileName = studyConvention + "-" + profileConvention + "-" + dateConvention + "-" +
            uuidConvention + "-" + uiMode + "-" + photoCount;

    // A last pass over the whole name. Spaces that are still present, such as the one in the study
    // name, remain.
    fileName = fileName.replaceAll("[^a-zA-Z0-9\\\\_-]", " ").replaceAll("\\_", "-");

    fileName += fileExtension;
    return fileName;
  }

  Executor getExecutor() {
    // Returns the main-thread executor. Because of it, the analyzer can change views directly.
    return ContextCompat.getMainExecutor(getContext());
  }

  @Override
  public View getLayout() {
    return this;
  }

  public Step getStep() {
    return this.step;
  }

  @Override
  public void initialize(Step step, StepResult result) {
    this.step = (PsoriasisPhotoSkinTracker) step;
    if (result == null) {
      stepResult = new StepResult<>(step);
    } else {
      stepResult = result;
    }

    // The step supplies the number that ends the file name.
    photoCount = this.step.getTakeAnotherPhotoCount();

    LayoutInflater.from(getContext()).inflate(R.layout.layout_skintracker_psoriasis_photo_capture, this, true);
    cameraBackground = findViewById(R.id.ll_camera_bg);
    tagBackground = findViewById(R.id.ll_tag_bg);
    frameLayout = findViewById(R.id.frame_layout);
    captureButton = findViewById(R.id.captureButton);
    previewView = findViewById(R.id.previewViewCamera);
    progressView = findViewById(R.id.progress);
    predictionImage = findViewById(R.id.predictionImage);
    predictionText = findViewById(R.id.predictionText);

    // When no flag has been stored yet, it defaults to true and permission is treated as not
    // refused.
    SharedPreferences pref = PreferenceCache.getPreferences(true);
    boolean isPermissionGranted = pref.getBoolean("isPerGrant", true);

    if (isPermissionGranted) {
      // Clearing all registrations first means only this layout receives the activity's string
      // events in onEvent.
      this.taskActivity.unRegisterAllEvents();
      this.taskActivity.registerEvent(this);
      // There are four cases. With the flag true and access active, the frame is shown and the
      // camera starts. With the flag true and access inactive, checkPermission(true) is called,
      // and the outcome arrives as "granted" or "notgranted". With the flag false and access
      // inactive, the settings screen is shown. With the flag false and access active, the camera
      // starts without changing the frame's visibility.
      boolean isActive = this.taskActivity.checkPermission(false);
      if (isActive) {
        // While a PIN is requested, the camera is not started here. onDataReady only clears the
        // flag.
        if (!this.taskActivity.isPinRequested) {
          frameLayout.setVisibility(VISIBLE);
          setupCaptureButton();
        }
      } else {
        this.taskActivity.checkPermission(true);
      }
    } else {
      this.taskActivity.unRegisterAllEvents();
      this.taskActivity.registerEvent(this);
      boolean isActive = this.taskActivity.checkPermission(false);
      if (!isActive) {
        frameLayout.setVisibility(View.GONE);
        setupSettingViews();
      } else {
        if (!this.taskActivity.isPinRequested) {
          setupCaptureButton();
        }
      }
    }
  }

  @Override
  public boolean isBackEventConsumed() {
    // Returning false leaves the back event unconsumed after the current result is saved with
    // ACTION_PREV.
    callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
    return false;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.captureButton:
        takePhoto();
        break;
      case R.id.tv_skip_question_setting:
        taskActivity.isSkip = true;
        // Skip sets the activity's isSkip flag and moves forward with the current result, which
        // has no image path.
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
        break;
      case R.id.next_btn_setting:
        Util.openAppSettings(getContext());
        break;
    }
  }

  @Subscribe
  public void onEvent(String event) {
    // The event strings are distinct, so at most one branch below runs per event.
    if (event.equalsIgnoreCase("onDataReady")) {
      if (this.taskActivity.isPinRequested) {
        this.taskActivity.isPinRequested = false;
      }
    }

    if (event.equalsIgnoreCase("onPause")) {
      if (!this.taskActivity.isDiscarded) {
        // A hidden frame means the settings screen is showing. After 100 ms the flow goes back
        // with a null result and isSkip cleared.
        if (frameLayout.getVisibility() == View.GONE) {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              taskActivity.isSkip = false;
              callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
            }
          }, 100);
        }
      }
    }

    if (event.equalsIgnoreCase("granted")) {
      // The flag is persisted so the next initialize takes the matching branch.
      PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", true).apply();
      setupCaptureButton();
    } else if (event.equalsIgnoreCase("notgranted")) {
      PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", false).apply();
      frameLayout.setVisibility(View.GONE);
      setupSettingViews();
    }
  }

  void bindCameraUseCases(ProcessCameraProvider cameraProvider) {
    // Unbinding first replaces any use cases left from an earlier binding.
    cameraProvider.unbindAll();
    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
    Preview preview = new Preview.Builder().build();
    preview.setSurfaceProvider(previewView.getSurfaceProvider());
    imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
    // Only the newest frame is kept, so while one is being analyzed, older frames are dropped
    // rather than queued.
    ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
    imageAnalysis.setAnalyzer(getExecutor(), new PredictionAnalyzer());
    // Binding to the activity makes the camera start and stop with the activity's lifecycle.
    cameraProvider.bindToLifecycle(this.taskActivity, cameraSelector, preview, imageCapture, imageAnalysis);
  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  void takePhoto() {
    // Does nothing until bindCameraUseCases has created imageCapture.
    if (imageCapture == null) {
      return;
    }
    this.captureButton.setText(R.string.done);
    this.captureButton.setFocusable(false);
    this.captureButton.setEnabled(false);
    // Set before capture starts, so the analyzer cannot re-enable the button while the file is
    // being written.
    capturing = true;
    cameraBackground.setVisibility(View.GONE);
    tagBackground.setVisibility(View.GONE);
    String s = Util.getFilePath() + "skinTracker/";
    File skinDir = new File(s);
    if (!skinDir.exists())
      skinDir.mkdirs();
    File file = new File(skinDir, getCurrentNameConvention());

    try {
      // An existing file with the same name is deleted, and an empty one is created for CameraX to
      // write into. If this throws an IOException, the trace is printed and the capture still goes
      // ahead.
      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
    imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
      @Override
      public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        // This callback runs on the executor thread. finishCapture is moved to the UI thread.
        ThreadUtils.runOnUiThread(() -> {
          onPhotoSaved(file);
        });
      }

      private void onPhotoSaved(File file) {
        Util.hideProgressDialog();
        imagePath = file.getAbsolutePath();
        finishCapture();
      }

      @Override
      public void onError(ImageCaptureException exception) {
        // Clearing the flag lets the analyzer enable the button again, although its text stays
        // "done".
        capturing = false;
        Util.hideProgressDialog();
        exception.printStackTrace();
      }
    });
  }

  /**
   * Runs on the main executor for each frame that CameraX delivers.
   */
  public class PredictionAnalyzer implements ImageAnalysis.Analyzer {
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void analyze(ImageProxy image) {
      // The frame's rotation is passed along so the image can be classified in its upright
      // orientation.
      com.google.mlkit.vision.common.InputImage firebaseVisionImage = com.google.mlkit.vision.common.InputImage
              .fromMediaImage(image.getImage(), image.getImageInfo().getRotationDegrees());

      if (!analyzing) {
        analyzing = true;
        try {
          classifier.ImageClassifier.getInstance().process(firebaseVisionImage);

          // Picks the largest of the four scores. The blocks below are separate checks, so on a
          // tie the last matching one wins. For example, if notAllowedScore and allowedScoreOne
          // tie at 0.6, the allowed block runs last and re-enables the button unless a capture is
          // in progress.
          float largest = Math.max(Math.max(allowedScoreOne, notAllowedScore),
                  Math.max(allowedScoreTwo, notVisibleScore));

          if (largest == notVisibleScore) {
            predictionImage.setBackground(getResources().getDrawable(R.drawable.rounded_backgound_image_layer));
            predictionText.setText(getResources().getString(R.string.psoriasis_skin_not_visible));
            predictionText.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_psoriasis));
            captureButton.setEnabled(false);
            captureButton.setFocusable(false);
            captureButton.setAlpha(.5f);
          }

          if (largest == notAllowedScore) {
            predictionImage.setBackground(getResources().getDrawable(R.drawable.rounded_backgound_image_layer));
            predictionText.setText(getResources().getString(R.string.psoriasis_photo_not_allowed));
            predictionText.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_psoriasis));
            captureButton.setEnabled(false);
            captureButton.setFocusable(false);
            captureButton.setAlpha(.5f);
          }

          if ((largest == allowedScoreOne || largest == allowedScoreTwo) && !capturing) {
            predictionImage.setBackground(getResources().getDrawable(R.drawable.rounded_backgound_image_layer_2));
            predictionText.setText(getResources().getString(R.string.psoriasis_photo_allowed));
            predictionText.setBackground(getResources().getDrawable(R.drawable.rounded_backgroud_psoriasis_green));
            captureButton.setFocusable(true);
            captureButton.setEnabled(true);
            captureButton.setAlpha(1f);
          }
          analyzing = false;
        } catch (MlKitException e) {
          e.printStackTrace();
          // The flag is cleared on failure too, so later frames are still analyzed.
          analyzing = false;
        }
      }
      // Every frame is closed, including skipped ones. Under STRATEGY_KEEP_ONLY_LATEST an unclosed
      // frame stops further frames from being delivered.
      image.close();
    }
  }
}
