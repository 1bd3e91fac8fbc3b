/*
 * Runs one image-capture survey step: a CameraX preview with photo capture and live barcode
 * scanning, then submits the chosen answer through StepCallbacks. The host must call setCallbacks
 * and initialize first; initialize inflates the layout, reads the step's data edit checks and, if
 * camera permission is already granted, calls initStepLayout, which binds the camera and restores
 * any earlier answer. The labels on captureButton and skipTextView act as the screen's state, and
 * onClick branches on them to capture, recapture, skip or save. Barcode results arrive on
 * cameraExecutor and reach the UI through onUrlDetected. The result is always an ImageModel
 * holding either a local JPEG path or a scanned URL.
 */
package com.thread.TURBO.ui.layout.imagecapturesurvey;

import com.bumptech.glide.request.transition.Transition;

import applogger.AppLogger;
import applogger.LogTags;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.sydalio.android.Sydalio;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.StudyModel;
import com.thread.TURBO.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.result.Datacheck;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.PinCodeActivity;
import org.talberia.backbone.ui.ViewTaskActivity;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ResUtils;
import org.talberia.backbone.utils.TextUtils;
import org.talberia.backbone.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

import app.session.PreferenceCache;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Acts as its own click listener for every control it wires up, so all taps end in onClick; the
 * context passed to each constructor must be a ViewTaskActivity.
 */
public class ImageCaptureStepLayout extends RelativeLayout
        implements StepLayout, View.OnClickListener {
  /**
   * Suffix added to identifier by both saveCapturedImage and takePicture, so both write the same
   * file in the step's folder: identifier "q7" gives "q7.jpeg".
   */
  public static String JPEG_EXTENSION = ".jpeg";


  /**
   * One thread runs both the barcode analyzer and CameraX's saved-image callbacks, so frames are
   * scanned one at a time; the results are posted to the UI thread before any view is touched.
   */
  private final Executor cameraExecutor = Executors.newSingleThreadExecutor();
  /**
   * Latch set by the first non-empty detected URL and cleared only in the recapture branch of
   * onClick, so later detections are ignored until then.
   */
  private final AtomicBoolean captureInProgress = new AtomicBoolean(false);
  private StepCallbacks callbacks;
  /**
   * Set only by showCapturedBitmap when an earlier answer is restored through Glide; when it is
   * non-null, the btnCam save path rewrites it to the step's JPEG before submitting.
   */
  private Bitmap capturedBitmap;
  private ProcessCameraProvider cameraProvider;
  private PreviewView previewView;
  private TextView urlTextView, skipTextView;
  private LinearLayout qrUrlLayout;
  private Button captureButton;
  private ImageButton switchCameraButton;

  // 1 = back lens, 0 = front lens
  private int lensFacing;

  /**
   * Toggled between 0 and 1 by switch_camera; initStepLayout maps 1 to preview argument 2 (front)
   * and 0 to 1 (back), so the default of 0 starts on the back lens.
   */
  private int cameraType;
  /**
   * Rebuilt on every bind in bindCameraUseCases, so takePicture works only after a bind has
   * completed.
   */
  private ImageCapture imageCapture;

  /**
   * Either the result handed to initialize or a fresh one; the soft blank-check dialog attaches
   * its data check to this object and then submits it.
   */
  private StepResult<Object> stepResult;
  private ViewTaskActivity activity;
  private ImageCaptureStep imageCaptureStep;
  private ListenableFuture<ProcessCameraProvider> listenableFuture = null;
  private FrameLayout captureLayout;
  private ImageView templateImageView, capturedImageView;
  private String identifier;
  private ImageModel imageModel = new ImageModel();
  /**
   * Filled by takePicture's success callback, by saveCapturedImage, or by a restored http answer;
   * onSaveClicked treats an empty value plus an empty URL label as a blank answer.
   */
  private String imagePath;
  private String addMessage;
  boolean hasMessage = false;
  /**
   * Keeps the step's popup message to one showing per layout, on the first capture tap.
   */
  boolean messageShown = false;
  public String messageText = null;
  private List<DataEditChecks> dataEditChecks;
  /**
   * True when a SOFT or HARD check of type NOT_BLANK has an empty value; onSaveClicked checks hard
   * before soft.
   */
  private boolean softNotBlank = false, hardNotBlank = false;
  private String dataCheckId = "";
  private ProgressBar progressBar;
  /**
   * Static, so it is shared by every instance; initialize copies it from the study model, and it
   * gates whether a scanned URL is shown or restored as the answer.
   */
  public static boolean isActivityAllowed;
  private LinearLayout cameraBgLayout;

  /**
   * The cast throws ClassCastException unless the context is a ViewTaskActivity.
   */
  public ImageCaptureStepLayout(Context context) {
    super(context);
    activity = (ViewTaskActivity) context;
  }

  public ImageCaptureStepLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    activity = (ViewTaskActivity) context;
  }

  public ImageCaptureStepLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    activity = (ViewTaskActivity) context;
  }

  /**
   * ML Kit barcode analyzer that reports, for every barcode found in a frame, either a valid URL
   * or an empty string to its UrlCallback.
   */
  static class UrlImageAnalyzer implements ImageAnalysis.Analyzer {
    UrlCallback callback;
    private com.google.mlkit.vision.barcode.BarcodeScanner textRecognizer;

    public UrlImageAnalyzer(UrlCallback callback){
      textRecognizer = com.google.mlkit.vision.barcode.BarcodeScanning.getClient();
      this.callback = callback;
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
      // The ImageProxy is closed only in the completion listener, so CameraX holds back later
      // frames until scanning of this one ends.
      Image mediaImage = imageProxy.getImage();
      if (mediaImage != null) {
        // The frame's rotation is passed along so the scanner reads barcodes upright whatever the
        // device orientation.
        com.google.mlkit.vision.common.InputImage image = com.google.mlkit.vision.common.InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees());

        textRecognizer.process(image)
                .addOnCompleteListener((result) -> closeProxy(imageProxy, result)).addOnSuccessListener((lines) -> handleLines(lines))
                .addOnFailureListener(e -> e.printStackTrace());
      }
    }

    /**
     * Closing the proxy returns the frame buffer to CameraX; the task result is not used.
     */
    private static void closeProxy(ImageProxy imageProxy, com.google.android.gms.tasks.Task result) {

      imageProxy.close();
    }

    /**
     * Reports once per barcode, so a frame with no barcodes triggers no callback; onUrlDetected
     * drops the empty strings.
     */
    private void handleLines( List<com.google.mlkit.vision.barcode.common.Barcode> lines) {
      for (com.google.mlkit.vision.barcode.common.Barcode line: lines) {
        String url = extractUrl(line.getRawValue());

        if (!TextUtils.isEmpty(url) &&  URLUtil.isValidUrl(url)) {
          callback.onUrl(url);
        } else {
          callback.onUrl("");
        }
      }
    }

    /**
     * Returns the first web-address match in the raw text, or the text unchanged when nothing
     * matches, and "" for null; handleLines then still rejects values that URLUtil.isValidUrl
     * refuses.
     */
    private String extractUrl(String url) {
      if (url == null) {
        return "";
      }

      Matcher matcher = Patterns.WEB_URL.matcher(url);

      if (matcher.find()) {
        return matcher.group();
      } else {
        return  url;
      }
    }

    @Override
    public Size getDefaultTargetResolution() {
      return ImageAnalysis.Analyzer.super.getDefaultTargetResolution();
    }
  }

  @Override
  public View getLayout() {
    return this;
  }

  public Step getStep() {
    return imageCaptureStep;
  }

  public String getStringRes(int string) {
    return Sydalio.getString(getResources(), string);
  }

  /**
   * Called from initialize with true, from onEvent on "granted" with true, and from the recapture
   * branch with false, which skips restoring the saved answer. It reads imageCaptureStep and
   * skipTextView, so initialize must have run first.
   */
  public void initStepLayout(boolean isQueAttempted) {
    this.progressBar = findViewById(R.id.progress);
    progressBar.setVisibility(GONE);
    AppLogger.debugClass(getClass(), "initStepLayout()");
    urlTextView = findViewById(R.id.tvUrl);
    qrUrlLayout = findViewById(R.id.llQRUrl);
    previewView = findViewById(R.id.cPreview);
    cameraBgLayout = findViewById(R.id.ll_camera_bg);
    captureButton = findViewById(R.id.btnCam);
    captureButton.setOnClickListener(this);
    switchCameraButton = findViewById(R.id.switch_camera);
    switchCameraButton.setOnClickListener(this);
    // Page label with the fixed text "2", the localized word, then "2".
    Sydalio.setText((TextView)findViewById(R.id.page_no), "2 " + getStringRes(R.string.image_capture_page_no) + " 2");

    templateImageView = findViewById(R.id.template_image);
    capturedImageView = findViewById(R.id.capturedImage);
    qrUrlLayout.setOnClickListener(this);
    // The template overlay needs both a non-empty asset name and a non-null template URL; the URL
    // is used only when the asset name loads nothing.
    if (imageCaptureStep.getImage() != null && !imageCaptureStep.getImage().equalsIgnoreCase("")
            && imageCaptureStep.getTemplateImageUrl() != null) {
      templateImageView.setVisibility(View.VISIBLE);
      templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), imageCaptureStep.getImage());
      if (drawable == null) {
        // Falls back to the asset named by the URL's last path segment without its extension:
        // ".../t/front.png" gives "front". Without a '.' after its last '/', the whole segment is
        // used.
        String templateUrl = imageCaptureStep.getTemplateImageUrl();
        int nameStart = templateUrl.lastIndexOf('/') + 1;
        int nameEnd = templateUrl.lastIndexOf('.');
        String templateFromServer = templateUrl.substring(nameStart, nameEnd < nameStart ? templateUrl.length() : nameEnd);
        drawable = ResUtils.getDrawableFromAssets(getContext(), templateFromServer);
      }
      templateImageView.setImageDrawable(drawable);
    } else {
      templateImageView.setVisibility(View.GONE);
    }
    // Starts the camera bind with the lens matching cameraType; the bind finishes later on the
    // main thread, after the rest of this method has run.
    if (imageCaptureStep != null) {
      showCameraPreview(cameraType == 1 ? 2 : 1);
      identifier = imageCaptureStep.getIdentifier();
    }

    // Clears any URL shown from an earlier scan, so captureButton starts out labelled for capture.
    qrUrlLayout.setVisibility(View.GONE);
    Sydalio.setText(urlTextView, "");
    Sydalio.setText(captureButton, getStringRes(R.string.capture_image_text));
    if (isQueAttempted) {
      if (stepResult != null && stepResult.getResults().size() > 0) {
        // A stored ImageModel is used as is; if the cast fails, the result is read as a bare path
        // string, and one shorter than 30 characters is marked as a QR answer when activity is
        // allowed.
        try {
          imageModel = (ImageModel) stepResult.getResult();
        } catch (Exception e) {
          imageModel.setImagePath((String) stepResult.getResult());
          if (imageModel.getImagePath() != null && !imageModel.getImagePath().isEmpty() && imageModel.getImagePath().length() < 30 && isActivityAllowed) {
            imageModel.setQRPath(true);
          }
        }
        if (imageModel != null) {
          // A restored QR answer shows its URL and sets captureButton to "done", so the next tap
          // resubmits it.
          if (imageModel.isQRPath && isActivityAllowed) {
            qrUrlLayout.setVisibility(View.VISIBLE);
            Sydalio.setText(urlTextView, imageModel.getImagePath());
            Sydalio.setText(captureButton, getStringRes(R.string.done));
          } else {
            // Both buttons stay disabled behind the progress bar until Glide delivers or fails,
            // and each of those callbacks calls resetProgressState.
            templateImageView.setVisibility(View.GONE);
            previewView.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            captureButton.setEnabled(false);
            captureButton.setFocusable(false);
            skipTextView.setEnabled(false);
            skipTextView.setFocusable(false);
            captureButton.setAlpha(0.5f);
            skipTextView.setAlpha(0.5f);

            String imageUrl = imageModel.getImagePath();
            if (!TextUtils.isEmpty(imageUrl)) {
              // A path containing "http" loads from the network and is kept as imagePath, so
              // submitting without a retake stores the same URL.
              if (imageUrl.contains("http")) {
                imagePath = imageModel.getImagePath();
                com.bumptech.glide.Glide.with(getContext())
                        .asBitmap()
                        .load(imageUrl)
                        .addListener(new RequestListener<Bitmap>() {
                          @Override
                          public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Re-enables the buttons; returning false leaves Glide's own failure
                            // handling in place, so no bitmap is shown and capturedBitmap stays
                            // null.
                            resetProgressState();
                            return false;
                          }

                          @Override
                          public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                          }
                        })
                        .into(new CustomTarget<Bitmap>() {
                          @Override
                          public void onLoadCleared(Drawable placeholder) {}

                          @Override
                          public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                       // showCapturedBitmap also stores the bitmap, so "use this
                                       // image" rewrites it to the local JPEG.
                                       showCapturedBitmap(bitmap);
                          }
                        });
              } else {
                // For a local path imagePath is not set here; it is set when capturedBitmap is
                // saved on "use this image", so a failed load leaves the answer blank.
                File file = new File(imageModel.getImagePath());

                Uri uri = Uri.fromFile(file);

                // Keying the cache on the file's modification time makes a retake written to the
                // same path load fresh rather than from Glide's cache.
                RequestBuilder<Bitmap> requestBuilder = (RequestBuilder<Bitmap>) com.bumptech.glide.Glide.with(getContext())
                        .asBitmap()
                        .load(uri)
                        .signature(new com.bumptech.glide.signature.ObjectKey(file.lastModified()));

                requestBuilder.addListener(
                                new RequestListener<Bitmap>() {
                                  @Override
                                  public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    resetProgressState();
                                    return false;
                                  }

                                  @Override
                                  public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                  }
                                })
                        .into(new CustomTarget<Bitmap>() {
                          @Override
                          public void onLoadCleared(Drawable placeholder) {
                          }

                          @Override
                          public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                       showCapturedBitmap(bitmap);
                          }
                        });
              }

              int margin = getResources().getDimensionPixelSize(R.dimen.d_30dp);
              int padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
              int bottomPadding = getResources().getDimensionPixelSize(R.dimen.d_120dp);
              FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
              layoutParam.setMargins(padding, margin, padding, bottomPadding);
              // Pads the background around the restored image; captureButton then reads "use this
              // image" and skipTextView reads "recapture", the review state that onClick expects.
              cameraBgLayout.setPadding(padding, margin, padding, padding);

              skipTextView.setVisibility(View.VISIBLE);
              Sydalio.setText(skipTextView, getStringRes(R.string.recapture_image_text));
              Sydalio.setText(captureButton, getStringRes(R.string.image_capture_use_this_image));
              switchCameraButton.setVisibility(View.GONE);

            } else {
              // No saved path: back to capture mode with the template overlay shown again.
              previewView.setVisibility(View.VISIBLE);
              // skipTextView must read "recapture" before updateCaptureState(false), so that
              // method takes its reset branch instead of taking a picture.
              Sydalio.setText(skipTextView, getStringRes(R.string.recapture_image_text));
              Sydalio.setText(captureButton, getStringRes(R.string.capture_image_text));
              updateCaptureState(false);
              Sydalio.setText(skipTextView, getStringRes(R.string.skip_this_question));
              templateImageView.setVisibility(View.VISIBLE);
              templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
              Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), imageCaptureStep.getImage());
              templateImageView.setImageDrawable(drawable);
            }
          }
        }
      }
    }

    // A disabled question leaves no way to skip it from this screen.
    if (PinCodeActivity.isDisableQuestion) {
      skipTextView.setClickable(false);
      skipTextView.setEnabled(false);
    }
  }

  /**
   * Runs on the main thread from Glide's target and releases the disabled buttons once the image
   * is on screen.
   */
  private void showCapturedBitmap(Bitmap resource) {
    capturedImageView.setVisibility(View.VISIBLE);
    capturedImageView.setImageBitmap(resource);
    capturedBitmap = resource;
    resetProgressState();
  }

  /**
   * With false, a skipTextView reading "recapture" resets to capture mode; any other label takes a
   * photo and moves to the review state. With true, it enters the review state without capturing.
   */
  private void updateCaptureState(Boolean isUseImage) {
    switchCameraButton.setVisibility(View.VISIBLE);
    if (!isUseImage) {
      if (skipTextView.getText().toString().equals(getStringRes(R.string.recapture_image_text ))) {
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.d_110dp);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(0, 0, 0, bottomPadding);
        // Removing the padding and keeping only a bottom margin lets the preview fill the frame
        // above the buttons.
        cameraBgLayout.setPadding(0, 0, 0, 0);
        cameraBgLayout.setLayoutParams(layoutParam);

        Sydalio.setText(skipTextView, getStringRes(R.string.skip_this_question));
        Sydalio.setText(captureButton, getStringRes(R.string.capture_image_text));
      } else {
        int margin = getResources().getDimensionPixelSize(R.dimen.d_30dp);
        int padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
        int bottomPadding = getResources().getDimensionPixelSize(R.dimen.d_120dp);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParam.setMargins(padding, margin, padding, bottomPadding);
        cameraBgLayout.setPadding(padding, margin, padding, padding);

        skipTextView.setVisibility(View.VISIBLE);
        // The progress dialog is shown on the UI thread right after this call, and its hide is
        // posted back to the UI thread from the capture callback, so the hide always comes after
        // the show.
        takePicture();
        Sydalio.setText(skipTextView, getStringRes(R.string.recapture_image_text));
        Sydalio.setText(captureButton, getStringRes(R.string.done));
        switchCameraButton.setVisibility(View.GONE);
        Util.showProgressDialog(getContext(), getStringRes(R.string.please_wait), false);
      }
    } else {
      int margin = getResources().getDimensionPixelSize(R.dimen.d_30dp);
      int padding = getResources().getDimensionPixelSize(R.dimen.d_15dp);
      int bottomPadding = getResources().getDimensionPixelSize(R.dimen.d_120dp);
      FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      layoutParam.setMargins(padding, margin, padding, bottomPadding);
      cameraBgLayout.setPadding(padding, margin, padding, padding);
      skipTextView.setVisibility(View.VISIBLE);
      Sydalio.setText(skipTextView, getStringRes(R.string.recapture_image_text));
      Sydalio.setText(captureButton, getStringRes(R.string.image_capture_use_this_image));
      switchCameraButton.setVisibility(View.GONE);
    }
  }

  /**
   * Writes capturedBitmap as quality-100 JPEG to the same file takePicture uses. The compression
   * is posted to the main looper, so it runs after onClick returns; imagePath is set at once, and
   * onSaveClicked submits the path before the bytes are written.
   */
  private void saveCapturedImage() {

    String filepath = Util.getFilePath() + "/" + imageCaptureStep.getFolderName() + "/";
    File file = new File(filepath);
    if (!file.exists()) {
      file.mkdirs();
    }
    File output = new File(filepath, identifier + JPEG_EXTENSION);
    try {
      output.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      final FileOutputStream outputStream = new FileOutputStream(output);
      new Handler().postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                  try {
                    outputStream.close();
                  } catch (IOException e) {
                    e.printStackTrace();
                  }
                }
              },
              1);
      imagePath = output.getAbsolutePath();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Offers only Cancel, so a hard blank check leaves the user on this step.
   */
  private void showHardNotBlankDialog(final Context context) {
    AlertDialog.Builder builder  = new AlertDialog.Builder(context);
    builder = Sydalio.setMessage(builder, R.string.rsb_hard_not_empty_data_check);
    builder = Sydalio.setNegativeButton(builder, R.string.label_cancel, null);
    builder.create().show();
  }

  /**
   * Submits the field stepResult, which carries the SOFT data check, rather than a new ImageModel
   * result.
   */
  private void onSoftDialogContinue(DialogInterface dialog, int which) {
    callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, imageCaptureStep, stepResult);
  }

  private void showSoftNotBlankDialog(final Context context) {
    List<Datacheck> dataChecks = new ArrayList<>();
    // Replaces any earlier data checks on stepResult with this single SOFT entry, tagged with the
    // id read in initialize.
    dataChecks.add(new Datacheck(dataCheckId, "SOFT", Sydalio.getString(getResources(), R.string.rsb_soft_not_empty_data_check)));
    stepResult.setDataChecks(dataChecks);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder = Sydalio.setMessage(builder, R.string.rsb_soft_not_empty_data_check);
    builder = Sydalio.setPositiveButton(builder, R.string.label_continue, this::onSoftDialogContinue);
    builder = Sydalio.setNegativeButton(builder, R.string.label_cancel, null);
    builder.create().show();
  }

  /**
   * Stores the step and result, then either auto-advances or builds the view. Afterwards it reads
   * the popup message and the data edit checks that onSaveClicked uses.
   */
  @Override
  public void initialize(Step step, StepResult result) {
    Step step1 = step;
    ImageCaptureStep imageCaptureStep = (ImageCaptureStep) step1;
    this.imageCaptureStep = imageCaptureStep;
    stepResult = (result != null) ? result : new StepResult<>(step);

    StudyModel mStudyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(getContext());

    isActivityAllowed = mStudyModel.isActivityAllowed();


    // When the settings-screen skip set isSkip, no layout is inflated; after 100 ms the flag is
    // cleared and the step advances with a null result.
    if (activity.isSkip) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          activity.isSkip = false;
          callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step1, null);
         }
      }, 100);
    }
    else {
      LayoutInflater.from(getContext()).inflate(R.layout.layout_image_capture, this, true);

      captureLayout = findViewById(R.id.capture_layout);
      skipTextView = findViewById(R.id.skip_tv);
      skipTextView.setOnClickListener(this);

      if (imageCaptureStep.isOptional()) skipTextView.setVisibility(VISIBLE);
      else skipTextView.setVisibility(GONE);

      // "isPerGrant" defaults to true and is rewritten by the granted and notgranted events in
      // onEvent. While it is true, missing permission leads to checkPermission(true). Once it is
      // false, missing permission goes straight to the settings screen.
      if (PreferenceCache.getPreferences(true).getBoolean("isPerGrant", true)) {
        activity.unRegisterAllEvents();
        activity.registerEvent(ImageCaptureStepLayout.this);
        if (activity.checkPermission(false)) {
          // With isPinRequested set, the camera layout is not built here; onEvent's "onDataReady"
          // clears the flag.
          if (!activity.isPinRequested) {
            captureLayout.setVisibility(VISIBLE);
            initStepLayout(true);
          }
        } else {
          activity.checkPermission(true);
        }

      } else {
        activity.unRegisterAllEvents();
        activity.registerEvent(ImageCaptureStepLayout.this);
        if (activity.checkPermission(false)) {
          if (!activity.isPinRequested) initStepLayout(true);
        } else {
          captureLayout.setVisibility(GONE);
          setupViews();
        }
      }

    }

    setFilterTouchesWhenObscured(true);

    if (imageCaptureStep.isMessageEnabled()) {
      hasMessage = imageCaptureStep.isMessageEnabled();
      addMessage = step1.getAddMessage();
    }

    dataEditChecks = imageCaptureStep.getDataEditChecks();
    dataConfigureCheck = imageCaptureStep.isDataconfigurecheck();

    // Only a SOFT or HARD entry of type NOT_BLANK counts, and the last matching entry of each kind
    // wins. Example: a SOFT NOT_BLANK entry with value "" sets softNotBlank true and keeps its id
    // for the dialog.
    if (dataConfigureCheck && dataEditChecks != null && dataEditChecks.size() > 0) {
      for (DataEditChecks item : dataEditChecks) {
        if (item.check.equalsIgnoreCase("SOFT") && !item.type.isEmpty()) {
          if (item.type.equalsIgnoreCase("NOT_BLANK")) {
            softNotBlank = item.value.isEmpty();
            dataCheckId = item.id;
          }
        }
        if (item.check.equalsIgnoreCase("HARD") && !item.type.isEmpty()) {
          if (item.type.equalsIgnoreCase("NOT_BLANK")) {
            hardNotBlank = item.value.isEmpty();
          }
        }
      }
    }
  }

  /**
   * Unbinds the camera and submits the current stepResult with ACTION_PREV; returns false, so the
   * event is reported as not consumed.
   */
  @Override
  public boolean isBackEventConsumed() {
    activity.unRegisterEvent(ImageCaptureStepLayout.this);
    if (cameraProvider != null)
      cameraProvider.unbindAll();
    activity.isFromBack = true;
    callbacks.onSaveStep(StepCallbacks.ACTION_PREV, imageCaptureStep, stepResult);
    return false;
  }
  /**
   * Builds the camera-permission screen: a settings button, a skip link shown only for optional
   * steps, and a header naming the study.
   */
  private void setupViews() {
    Button btnSetting =  findViewById(R.id.next_btn_setting);
    btnSetting.setOnClickListener(this);

    TextView tvSkipQue = findViewById(R.id.tv_skip_question_setting);
    tvSkipQue.setOnClickListener(this);

    if (imageCaptureStep.isOptional())
      tvSkipQue.setVisibility(VISIBLE);
    else
      tvSkipQue.setVisibility(INVISIBLE);

    //Update Study Name
    TextView txtStudyHeader = findViewById(R.id.study_setting);

    StudyModel mStudyModel = (StudyModel) MainApp.storageComponents.getResourceProvider().getAboutResource().create(getContext());

    Sydalio.setText(txtStudyHeader, Html.fromHtml(String.format(Sydalio.getString(getResources(), R.string.text_study_setting), mStudyModel.getName())));
    Sydalio.setText((TextView) findViewById(R.id.turn_on_camera), Html.fromHtml(Sydalio.getString(getResources(), R.string.turn_on_camera)));
  }

  /**
   * Hides any captured image and rebinds the camera for the given face: 2 selects the front lens,
   * any other value the back.
   */
  private void showCameraPreview( int cameraType) {
    previewView.setVisibility(View.VISIBLE);
    capturedImageView.setVisibility(View.GONE);
    bindCameraAsync(cameraType);
  }

  /**
   * Each call takes a fresh provider future, and its listener runs on the main executor, so
   * fetchCameraProvider's get() does not block.
   */
  private void bindCameraAsync(int cameraType) {
    listenableFuture = ProcessCameraProvider.getInstance(activity);
    listenableFuture.addListener(() -> fetchCameraProvider(cameraType),
            androidx.core.content.ContextCompat.getMainExecutor(activity)
    );
  }

  /**
   * The "done" label routes the next btnCam tap to onSaveClicked, which stores the URL text as a
   * QR answer.
   */
  private void showQrUrl(String url) {
    if (URLUtil.isValidUrl(url) && isActivityAllowed) {
      qrUrlLayout.setVisibility(View.VISIBLE);
      Sydalio.setText(urlTextView, url);
      Sydalio.setText(captureButton, getStringRes(R.string.done));
    }
  }
  private void onUrlDetected(String url){
    // Only the first non-empty callback that finds the flag false posts to the UI thread, so at
    // most one URL is shown while it stays set.
    if(!TextUtils.isEmpty(url) && captureInProgress.compareAndSet(false, true)){
      // Views may only be touched on the main thread, and this method runs on cameraExecutor.
      ThreadUtils.runOnUiThread(() -> showQrUrl(url));
    }
  }

  /**
   * From the step's configure flag; when false, a blank answer only shows a toast and stays on the
   * step.
   */
  boolean dataConfigureCheck;

  /**
   * A blank answer, meaning empty URL text and empty imagePath, goes to the toast, hard dialog or
   * soft dialog. With checks enabled but neither blank flag set, it falls through and saves.
   * Otherwise the camera is released and a new ImageModel is submitted.
   */
  protected void onSaveClicked() {
    if ((TextUtils.isEmpty(urlTextView.getText().toString()) &&  TextUtils.isEmpty(imagePath))) {
      if (!dataConfigureCheck) {
        Toast.makeText(getContext(), getStringRes(R.string.recapture_image_text), Toast.LENGTH_LONG).show();
        return;
      } else if (hardNotBlank) {
        showHardNotBlankDialog(activity);
        return;
      } else if (softNotBlank) {
        showSoftNotBlankDialog(activity);
        return;
      }
    }

    if (this.callbacks != null) {
      if (cameraProvider != null)
        cameraProvider.unbindAll();
      StepResult stepResult = new StepResult(imageCaptureStep);
      ImageModel imageModel = new ImageModel();
      // Non-empty URL text wins over imagePath. Example: an empty URL label with imagePath
      // ".../q7.jpeg" gives isQRPath false and that path.
      if (TextUtils.isEmpty(urlTextView.getText().toString())){
        imageModel.setImagePath(imagePath);
        imageModel.isQRPath = false;
        stepResult.setResult(imageModel);
      } else {
        imageModel.isQRPath = true;
        imageModel.setImagePath(urlTextView.getText().toString().trim());
        stepResult.setResult(imageModel);
      }
      AppLogger.debugFormat(LogTags.IMAGE_CAPTURE, "Image captured successfully! Path: %s", imagePath);
      this.callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, imageCaptureStep, stepResult);
    }
  }

  private void resetProgressState() {
    progressBar.setVisibility(GONE);
    captureButton.setEnabled(true);
    captureButton.setFocusable(true);
    skipTextView.setEnabled(true);
    skipTextView.setFocusable(true);
    captureButton.setAlpha(1f);
    skipTextView.setAlpha(1f);
  }

  /**
   * Empties the step's JPEG file, then lets CameraX write the new photo into it. The success
   * callback arrives on cameraExecutor and is posted to the UI thread.
   */
  void takePicture() {
    String filepath = Util.getFilePath() + "/" + imageCaptureStep.getFolderName() + "/";
    File file = new File(filepath);
    if (!file.exists()) {
      file.mkdirs();
    }
    File output = new File(file, identifier + JPEG_EXTENSION);

    try {
      // Deleting first removes a photo left by an earlier attempt, so the file holds only this
      // capture.
      if (output.exists()) {
        output.delete();
      }
      output.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }

    ImageCapture.Metadata metadata = new ImageCapture.Metadata();
    // mirror the saved image when the front lens is in use
    metadata.setReversedHorizontal(lensFacing == 0);
    ImageCapture.OutputFileOptions outputFileOptions =
            new ImageCapture.OutputFileOptions.Builder(output).setMetadata(metadata).build();

    imageCapture.takePicture(outputFileOptions, cameraExecutor, new ImageCapture.OnImageSavedCallback() {
      @Override
      public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
        ThreadUtils.runOnUiThread(() -> handleSavedFile(output));
      }

      private void handleSavedFile(File output) {
        Util.hideProgressDialog();
        // The thumbnail on screen is the preview's current frame, not the decoded file;
        // capturedBitmap stays null, so the save path does not rewrite the file.
        Bitmap b = previewView.getBitmap();

        capturedImageView.setVisibility(View.VISIBLE);
        capturedImageView.setImageBitmap(b);
        previewView.setVisibility(View.GONE);

        imagePath = output.getAbsolutePath();
        AppLogger.debug("", "imagePath " + imagePath);
        // Static, so the last path is shared by all instances.
        lastImagePath = imagePath;
      }

      @Override
      public void onError(ImageCaptureException error) {
        Util.hideProgressDialog();
        // Clearing imagePath on the UI thread makes a failed capture count as blank in
        // onSaveClicked.
        ThreadUtils.runOnUiThread(() -> imagePath = null);
        error.printStackTrace();
      }
    });
  }

  /**
   * Dispatches on view id; the btnCam and skip_tv branches also depend on the current label text,
   * so a label that matches no known string does nothing.
   */
  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.tv_skip_question_setting:
        activity.isSkip = true;
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, imageCaptureStep, null);
        break;

      case R.id.next_btn_setting:
        Util.openAppSettings(getContext());
        break;
      case R.id.llQRUrl:
        try {
          activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlTextView.getText().toString())));
        } catch (ActivityNotFoundException e) {
          e.printStackTrace();
        }
        break;
      case R.id.btnCam:
        // "done" and "use this image" both submit: a restored bitmap is rewritten to disk first,
        // then the answer goes through onSaveClicked.
        if (captureButton.getText().toString().equals(getStringRes(R.string.done)) ||
                captureButton.getText().toString().equals(getStringRes(R.string.image_capture_use_this_image))){
          if (capturedBitmap != null) {
            saveCapturedImage();
          }
          onSaveClicked();
        } else if (captureButton.getText().toString().equals(getStringRes(R.string.capture_image_text))) {
          // Takes a photo unless skipTextView reads "recapture", in which case capture mode is
          // only reset.
          updateCaptureState(false);
          templateImageView.setVisibility(GONE);
          if (hasMessage && !messageShown) {
            ViewUtils.showPopUpDialog(getContext(), addMessage).show();
            messageShown = true;
          }
        }
        break;
      case R.id.skip_tv:
        // Skipping submits a result whose value is null, not a null result.
        if (skipTextView.getText().equals(getStringRes(R.string.skip_this_question))) {
          skipTextView.setVisibility(View.VISIBLE);
          StepResult stepResult = new StepResult(imageCaptureStep);
          stepResult.setResult(null);
          callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, imageCaptureStep, stepResult);
        } else if (skipTextView.getText().equals(getStringRes(R.string.recapture_image_text))) {
          updateCaptureState(false);
          capturedBitmap = null;
          captureInProgress.set(false);
          if (imageCaptureStep.isOptional()) {
            skipTextView.setVisibility(View.VISIBLE);
          } else {
            skipTextView.setVisibility(View.GONE);
          }
          if (imageCaptureStep.getImage() != null && !imageCaptureStep.getImage().equalsIgnoreCase("")) {
            templateImageView.setVisibility(View.VISIBLE);
            templateImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Drawable drawable = ResUtils.getDrawableFromAssets(getContext(), imageCaptureStep.getImage());
            templateImageView.setImageDrawable(drawable);
          } else {
            templateImageView.setVisibility(View.GONE);
          }
          initStepLayout(false);
        }
        break;

      case R.id.switch_camera:
        // camera type 2 selects the front lens, any other value the back lens
        if (cameraType == 0) {
          showCameraPreview(2);
          cameraType = 1;
        } else {
          showCameraPreview(1);
          cameraType = 0;
        }
        break;
    }
  }

  @Override
  public void setCallbacks(StepCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  private static String lastImagePath = "";

  /**
   * Receives activity events by string name and ignores names it does not know. On "onPause", only
   * the permission screen (captureLayout gone) steps back, after 100 ms with a null result, unless
   * the activity is discarded.
   */
  @Subscribe
  public void onEvent(final String eventType) {
    if (eventType.equalsIgnoreCase("onDataReady")) {
      if (activity.isPinRequested) {
        activity.isPinRequested = false;
      }
    } else if (eventType.equalsIgnoreCase("onPause") && !activity.isDiscarded) {
      if (captureLayout.getVisibility() == GONE) {
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
              activity.isSkip = false;
              callbacks.onSaveStep(StepCallbacks.ACTION_PREV, imageCaptureStep, null);
          }
        }, 100);
      }
    } else if (eventType.equalsIgnoreCase("granted")) {
      // Stores the outcome so the next initialize skips or repeats the permission branch
      // accordingly.
      PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", true).apply();
      initStepLayout(true);
    } else if (eventType.equalsIgnoreCase("notgranted")) {
      PreferenceCache.getPreferences(true).edit().putBoolean("isPerGrant", false).apply();
      captureLayout.setVisibility(GONE);
      setupViews();
    }
  }

  /**
   * cameraFace 2 maps to lens 0 (front), and every other value to 1 (back), which takePicture
   * reads for mirroring. All three use cases follow the display rotation, so previewView must be
   * attached when this runs.
   */
  void bindCameraUseCases(ProcessCameraProvider cameraProvider, int cameraFace) {
    AppLogger.debug("Image", "Image cameraType " + cameraFace);
    int rotation = previewView.getDisplay().getRotation();

    Preview preview = new Preview.Builder()
            .setTargetRotation(rotation)
            .build();

    lensFacing = 1;
    if (cameraFace == 2)
      lensFacing = 0;

    CameraSelector cameraSelector = new CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build();

    ImageAnalysis imageAnalysis =
            new ImageAnalysis.Builder()
            .setTargetRotation(previewView.getDisplay().getRotation())
            .build();

    UrlImageAnalyzer analyzer = new UrlImageAnalyzer((url) -> onUrlDetected(url));
    imageAnalysis.setAnalyzer(
            cameraExecutor,
            analyzer);

    imageCapture = new ImageCapture.Builder()
            .setTargetRotation(previewView.getDisplay().getRotation())
            .build();

    preview.setSurfaceProvider(previewView.getSurfaceProvider());

    // Unbinding first releases the previous lens, so switching cameras rebinds cleanly; the
    // binding then follows the activity's lifecycle.
    cameraProvider.unbindAll();
    cameraProvider.bindToLifecycle(activity, cameraSelector, preview, imageAnalysis, imageCapture);
  }

  private void bindCameraOnUi(int cameraFace) {
    bindCameraUseCases(cameraProvider, cameraFace);
  }

  /**
   * Runs when the future completes; previewView.post defers the bind until the view is attached
   * and getDisplay is available. If get() throws, no camera is bound.
   */
  private void fetchCameraProvider(int cameraFace) {
    try {
      cameraProvider = listenableFuture.get();
      previewView.post(() -> bindCameraOnUi(cameraFace));
    } catch (ExecutionException e) {
    } catch (InterruptedException e) {
    }
  }

  /**
   * Implemented by a lambda in bindCameraUseCases and called on cameraExecutor, once per detected
   * barcode.
   */
  interface UrlCallback{
    void onUrl(String url);
  }

}
