/*
 * Shows a PDF document inside one step of a step-based flow and, for documents awaiting signature,
 * walks the current role through its configured fields one at a time. The role string on the step
 * picks which field list and which saved response list are used: participant, caregiver,
 * caregiver1, caregiver2, observer, observer1 or observer2. initialize stores the step and result,
 * attaches the shared upload model and calls initViews, which renders a local copy or downloads
 * the file first and then wires the submit bar. Each Next or Skip reaches saveResponse, which
 * writes a response at responseIndex, moves the index in the step's direction and calls
 * setConfiguredOption to show the next field or hand control back through onSaveStep. The PDF
 * view's draw callback paints a highlight over the current field on its page, with a check mark
 * once the field is answered.
 */
package com.thread.TURBO.ui.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import applogger.AppLogger;
import applogger.LogTags;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import com.sydalio.android.Sydalio;
import com.github.barteksc.pdfviewer.PDFView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.DocumentModel;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.task.DocumentsTask;
import com.thread.TURBO.ui.DocumentsActivity;
import com.thread.TURBO.ui.LanguageConfirmationActivity;
import com.thread.TURBO.utils.DocUtils;
import com.thread.TURBO.utils.Util;
import com.thread.widget.DateBar;
import com.thread.widget.DocumentSubmitBar;

import java.io.File;
import java.util.Date;

import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.FormatHelper;

import app.services.FileDownloader;

/**
 * Implements the PDFView listener interfaces so the viewer reports page changes, load completion,
 * page errors, per-page drawing and link taps back to this layout, which renderPdf registers for
 * all five.
 */
public class DocumentStepLayout extends LinearLayout
        implements StepLayout,
        OnPageChangeListener,
        OnLoadCompleteListener,
        OnPageErrorListener,
        OnDrawListener,
        com.github.barteksc.pdfviewer.link.LinkHandler {
    /**
     * Set in initialize; its configuredDocumentRole string drives every role branch, so it must be
     * set before any other method runs.
     */
    private DocumentStep step;
    /**
     * Result handed back through the callbacks; initialize creates an empty one when none is
     * passed in.
     */
    private StepResult<Boolean> stepResult;
    private static final String TAG = DocumentStepLayout.class.getName();
    private View progressView;
    private TextView progressText;
    /**
     * Used only as a marker value: showField assigns it to inputMode for checkbox and text fields,
     * and drawHighlight compares against it to pick the sizing rule.
     */
    private final int defaultSize = 12;
    private PDFView pdfView;
    private DocumentSubmitBar submitBar;
    private StepCallbacks callbacks;
    /**
     * Zero-based page passed to PDFView as the default page in renderPdf, and kept current by
     * onPageChanged.
     */
    private int currentPage = 0;
    /**
     * One-based page number of the field being answered, so the matching PDFView page index is
     * fieldPage - 1.
     */
    private int fieldPage = 0;
    private Context context;
    /**
     * Canvas handed in by the latest onLayerDrawn call; drawHighlight draws on it, so it is only
     * usable from inside the draw callback.
     */
    private Canvas canvas;
    /**
     * Despite their names, touchX and touchY hold the page width and height reported by
     * onLayerDrawn, and drawHighlight scales field coordinates against them.
     */
    private float touchX;
    private float touchY;
    /**
     * Index shared by the role's field list and its response list; saveResponse moves it by the
     * step direction and isBackEventConsumed steps it back.
     */
    private int responseIndex = 0;
    /**
     * 0 for signature, initials and name fields, defaultSize for checkbox and text fields;
     * drawHighlight sizes the highlight differently for each.
     */
    private int inputMode = 0;
    /**
     * Field geometry copied from the configured field in showField; scaleValue maps fieldX and
     * fieldY into page pixels using fieldWidth and fieldHeight as the reference size.
     */
    private float fieldX;
    private float fieldY;
    private float fieldHeight;
    private float fieldWidth;
    DocumentModel.ConfiguredFields configuredField;
    /**
     * Stays false until showField runs, so onLayerDrawn draws no highlight before a field exists.
     */
    private boolean fieldReady;
    /**
     * Highlight size in pixels before zoom or page-width scaling is applied in drawHighlight.
     */
    int baseWidth = 65;
    int baseHeight = 65;
    /**
     * Set by proceedToNext before the pages reload so a redraw uses the checked style;
     * saveResponse clears it again.
     */
    Boolean showCheck = false;
    String checkedStyle = "withCheck";
    String uncheckedStyle = "withOutCheck";
    /**
     * Set in initViews when the task position is past zero; while a role's flag is false, onNext
     * saves the step through the callbacks instead of recording a field response.
     */
    private boolean participantStarted;
    private boolean caregiverStarted;
    private boolean observerStarted;
    /**
     * Last highlight position, recomputed on every drawHighlight call and used to place the check
     * mark.
     */
    Float drawX;
    Float drawY;
    /**
     * Shrink amount computed when zoom is at most 1, then reused as the base reduction when the
     * user zooms in.
     */
    int scaledWidth = 0;
    /**
     * Set by the participant and caregiver branches of onNext; the caregiver and observer branches
     * read it to decide whether to prompt for data auth again.
     */
    private boolean saveRequested;
    private boolean pinPrompted;

    /**
     * All three constructors only record the context and zero the draw position; views are
     * inflated later in initViews, once initialize has supplied the step.
     */
    public DocumentStepLayout(Context context) {
        super(context);
        this.context = context;
        drawX = 0f;
        drawY = 0f;
    }

    public DocumentStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        drawX = 0f;
        drawY = 0f;
    }

    public DocumentStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        drawX = 0f;
        drawY = 0f;
    }

    /**
     * Matches the three observer role strings exactly; the comparison is case-sensitive and calls
     * equals on the role, so a null role throws.
     */
    private boolean isObserverRole() {
        return step.configuredDocumentRole.equals("observer") || step.configuredDocumentRole.equals("observer1") || step.configuredDocumentRole.equals("observer2");
    }

    /**
     * Registered as the download start listener: shows the progress label and resets it to 0%.
     */
    private void resetProgress() {
        progressText.setVisibility(VISIBLE);
        String progress = "0%";
        Sydalio.setText(progressText, progress);
    }

    /**
     * Progress listener; the value is shown with a percent sign, so 42 becomes "42%".
     */
    private void updateProgress(int progress) {
        String progressValue = progress + "%";
        Sydalio.setText(progressText, progressValue);
    }

    /**
     * Forces the forward direction so saveResponse advances the index, then records a skip
     * response: false for a checkbox, an empty name, and no UTC time.
     */
    private void onSkip(Object ignored) {
        step.setDirection(DocumentStep.DIRECTION_FORWARD);
        saveResponse(step.getDocument(), true);
    }

    /**
     * Decides between saving the whole step and recording a field response, based on whether the
     * role's started flag was set in initViews.
     */
    private void onNext(Object ignored) {
        if (step.configuredDocumentRole.equals("participant") && !participantStarted) {
            // When a pin code is stored, data auth is requested from the hosting screen, which is
            // cast to DocumentsActivity and so must be one.
            if (MainApp.storageComponents.getStorageAccess().hasPinCode(getContext())) {
                ((DocumentsActivity) getContext()).onDataAuth();
            }
            // Marks that a save was requested, so a later caregiver Next on this layout does not
            // prompt for auth again.
            this.saveRequested = true;
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
        } else if (isCaregiverRole() && !caregiverStarted) {
            // Caregivers are only prompted when no save was requested earlier on this layout.
            if (!this.saveRequested) {
                if (MainApp.storageComponents.getStorageAccess().hasPinCode(getContext())) {
                    ((DocumentsActivity) getContext()).onDataAuth();
                }
            }
            this.saveRequested = true;
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
        } else if (isObserverRole() && !observerStarted) {
            // Observers skip the prompt only when both saveRequested and pinPrompted are set;
            // otherwise the prompt repeats on each Next.
            if (!(this.saveRequested && this.pinPrompted)) {
                if (MainApp.storageComponents.getStorageAccess().hasPinCode(getContext())) {
                    ((DocumentsActivity) getContext()).onDataAuth();
                }
            }
            // Unlike the other two branches, this one leaves saveRequested unchanged.
            callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
        } else {
            // update local response
            proceedToNext(step);
        }
    }

    // scales the bitmap to fit into the wanted size, keeping its aspect ratio
    private static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        // A zero or negative target in either direction returns the original bitmap unscaled.
        if (wantedHeight <= 0 || wantedWidth <= 0)
            return bitmap;
        // Width-to-height ratio of the source; the larger target side is trimmed so the result
        // fits inside the wanted box.
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        float width = wantedWidth;
        float height = wantedHeight;
        // Example: a 100x50 source has ratio 2; a 65x65 target has ratio 1, which is not above 2,
        // so the height becomes 65 / 2 = 32 and the result is 65x32.
        if (width / height > ratio) {
            wantedWidth = (int) (height * ratio);
        } else {
            wantedHeight = (int) (width / ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
    }

    /**
     * Checks the participant document folder for a file saved under this name, which is the same
     * name downloadDocument writes to.
     */
    private boolean hasLocalDocument(String docName) {
        return DocUtils.checkParticipantDocumentFileExits(context, docName);
    }

    /**
     * Restores where a role left off: when its saved response list is non-empty, the last entry
     * becomes the current field and its page the starting page; returns whether a position was
     * found.
     */
    private boolean loadSavedPosition() {
        boolean positionFound = false;
        if (step.configuredDocumentRole.equals("participant")) {
            // The upload model was stored under this identifier in initialize; each role block
            // below reads its own response list from it, and only the block whose exact role
            // string matches runs.
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getParticipantConfiguredInputs().responseParticipantList != null && model.getParticipantConfiguredInputs().responseParticipantList.size() > 0) {
                // Resumes at the last saved response, so with three saved responses responseIndex
                // becomes 2.
                responseIndex = model.getParticipantConfiguredInputs().responseParticipantList.size() - 1;
                // Saved page numbers are one-based and PDFView pages zero-based, so a last
                // response on page 4 opens at page index 3.
                currentPage = model.getParticipantConfiguredInputs().responseParticipantList.get(responseIndex).pageNumber - 1;
                // Backward direction makes showField prefill the checkbox or text box from the
                // saved response instead of starting blank.
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }

        if (step.configuredDocumentRole.equals("caregiver")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getCareGiver0ConfiguredDocInputs().responseCareGiverList != null && model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.size() > 0) {
                responseIndex = model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.size() - 1;
                currentPage = model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.get(responseIndex).pageNumber - 1;
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }

        if (step.configuredDocumentRole.equals("caregiver1")) {

            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getCareGiver1ConfiguredDocInputs().responseCareGiverList != null && model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.size() > 0) {
                responseIndex = model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.size() - 1;
                currentPage = model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.get(responseIndex).pageNumber - 1;
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }

        if (step.configuredDocumentRole.equals("caregiver2")) {

            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getCareGiver2ConfiguredDocInputs().responseCareGiverList != null && model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.size() > 0) {
                responseIndex = model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.size() - 1;
                currentPage = model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.get(responseIndex).pageNumber - 1;
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }

        if (step.configuredDocumentRole.equals("observer")) {

            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getObserver0ConfiguredDocInputs().responseObserverList != null && model.getObserver0ConfiguredDocInputs().responseObserverList.size() > 0) {
                responseIndex = model.getObserver0ConfiguredDocInputs().responseObserverList.size() - 1;
                currentPage = model.getObserver0ConfiguredDocInputs().responseObserverList.get(responseIndex).pageNumber - 1;
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }

        if (step.configuredDocumentRole.equals("observer1")) {

            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getObserver1ConfiguredDocInputs().responseObserverList != null && model.getObserver1ConfiguredDocInputs().responseObserverList.size() > 0) {
                responseIndex = model.getObserver1ConfiguredDocInputs().responseObserverList.size() - 1;
                currentPage = model.getObserver1ConfiguredDocInputs().responseObserverList.get(responseIndex).pageNumber - 1;
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }

        if (step.configuredDocumentRole.equals("observer2")) {

            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            //getting last page number and response index from last save response
            if (model.getObserver2ConfiguredDocInputs().responseObserverList != null && model.getObserver2ConfiguredDocInputs().responseObserverList.size() > 0) {
                responseIndex = model.getObserver2ConfiguredDocInputs().responseObserverList.size() - 1;
                currentPage = model.getObserver2ConfiguredDocInputs().responseObserverList.get(responseIndex).pageNumber - 1;
                step.setDirection(DocumentStep.DIRECTION_BACKWARD);
                positionFound = true;
            }
        }
        return positionFound;
    }

    /**
     * Confirms the current field and moves forward through saveResponse.
     */
    private void proceedToNext(DocumentStep step) {
        showCheck = true;
        // showCheck is set before the pages reload so a redraw paints the highlight in the checked
        // style.
        pdfView.loadPages();
        step.setDirection(DocumentStep.DIRECTION_FORWARD);
        // Not a skip, so buildResponse records a real answer and a UTC time.
        saveResponse(step.getDocument(), false);
    }

    /**
     * Empties the current role's saved response list; isBackEventConsumed calls it when the user
     * backs out of the first field of a document awaiting signature.
     */
    private void clearResponses() {
        if (step.configuredDocumentRole.equals("participant")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getParticipantConfiguredInputs().responseParticipantList != null && model.getParticipantConfiguredInputs().responseParticipantList.size() > 0) {
                model.getParticipantConfiguredInputs().responseParticipantList.clear();
            }
        }
        if (step.configuredDocumentRole.equals("caregiver")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getCareGiver0ConfiguredDocInputs().responseCareGiverList != null && model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.size() > 0) {
                model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.clear();
            }
        }
        if (step.configuredDocumentRole.equals("caregiver1")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getCareGiver1ConfiguredDocInputs().responseCareGiverList != null && model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.size() > 0) {
                model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.clear();
            }
        }
        if (step.configuredDocumentRole.equals("caregiver2")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getCareGiver2ConfiguredDocInputs().responseCareGiverList != null && model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.size() > 0) {
                model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.clear();
            }
        }
        if (step.configuredDocumentRole.equals("observer")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getObserver0ConfiguredDocInputs().responseObserverList != null && model.getObserver0ConfiguredDocInputs().responseObserverList.size() > 0) {
                model.getObserver0ConfiguredDocInputs().responseObserverList.clear();
            }
        }
        if (step.configuredDocumentRole.equals("observer1")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getObserver1ConfiguredDocInputs().responseObserverList != null && model.getObserver1ConfiguredDocInputs().responseObserverList.size() > 0) {
                model.getObserver1ConfiguredDocInputs().responseObserverList.clear();
            }
        }
        if (step.configuredDocumentRole.equals("observer2")) {
            ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
            if (model.getObserver2ConfiguredDocInputs().responseObserverList != null && model.getObserver2ConfiguredDocInputs().responseObserverList.size() > 0) {
                model.getObserver2ConfiguredDocInputs().responseObserverList.clear();
            }
        }
    }

    /**
     * Opens the file at currentPage, so callers set currentPage first; this layout is registered
     * for page, draw, load, error and link callbacks, with 10 units of spacing between pages.
     */
    private void renderPdf(File file) {
        pdfView.fromFile(file)
                .defaultPage(currentPage)
                .onPageChange(this)
                .enableAnnotationRendering(true)
                .onDraw(this)
                .onLoad(this)
                .spacing(10)
                .onPageError(this)
                .linkHandler(this)
                .load();
    }

    /**
     * Hides the PDF and shows progress while the file downloads into the participant document
     * folder under docName, then renders the saved copy or reports the error.
     */
    @SuppressLint("CheckResult")
    private void downloadDocument(String fileUrl, String docName) {
        pdfView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        String folder = DocUtils.getParticipantDocumentDir(getContext());
        FileDownloader fileDownloader = MainApp.appComponents.getSyncManager();
        // Any download already running on the shared downloader is cancelled first, so only this
        // document's progress and callbacks reach this layout.
        fileDownloader.cancelAll();
        fileDownloader.setStartListener(this::resetProgress)
                .setProgressListener(this::updateProgress)
                .download(fileUrl, folder, docName, new FileDownloader.DownloadCallback() {
                    @Override
                    public void onComplete() {
                        progressText.setVisibility(GONE);
                        progressView.setVisibility(GONE);
                        pdfView.setVisibility(VISIBLE);
                        // Reads back the file through the same name-based path that
                        // hasLocalDocument checks, so later visits render it without downloading.
                        renderPdf(new File(getDocumentPath(docName)));
                    }

                    @Override
                    public void onError(String message) {
                        progressText.setVisibility(GONE);
                        progressView.setVisibility(GONE);
                        pdfView.setVisibility(GONE);
                        // Concatenating with an empty string turns a null message into the text
                        // "null" rather than failing.
                        Toast.makeText(getContext(), "" + message, Toast.LENGTH_SHORT).show();
                        AppLogger.error(LogTags.DOCUMENT, message);
                    }
                });
    }

    /**
     * A BitmapDrawable's own bitmap is returned as is; any other drawable is drawn into a new
     * ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // This local 45 shadows the field of the same name and only sets the drawable's drawing
        // bounds, not the bitmap size.
        int defaultSize = 45;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, defaultSize, defaultSize);
        drawable.draw(canvas);
        return bitmap;
    }

    // draws the highlight at the current field, optionally with a check mark
    private void drawHighlight(String style) {
        Paint paint = new Paint();
        // The highlight image is decoded from resources on every draw call.
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.rounded_highliter);

        int tmpWidth = 0;
        int tmpHeight = 0;
        // Checkbox and text fields scale with page width or zoom; other field types scale only
        // with zoom, so at zoom 2 a 65-pixel base becomes 130x130.
        if (inputMode == defaultSize) {
            float xPos = this.pdfView.getZoom();
            if (xPos > 1) {
                // When zoomed in, the reduction saved by the last unzoomed draw is subtracted
                // first; with scaledWidth 16 and zoom 1.5 the size is (65 - 16) * 1.5 = 73.
                tmpWidth = (int) ((baseWidth - scaledWidth) * xPos);
                tmpHeight = (int) ((baseHeight - scaledWidth) * xPos);
            } else {
                // Share of the canvas width not covered by the page; canvas width 1080 and page
                // width 810 give 25, which becomes 0.25 below.
                float scale = ((canvas.getWidth() - touchX) / ((float) canvas.getWidth())) * 100;
                scale = scale / 100;
                // 0.25 * 65 = 16.25 truncates to 16, giving a 49x49 highlight; a negative share is
                // clamped to 0.
                scaledWidth = (int) (scale * baseWidth);
                if (scaledWidth <= 0) {
                    scaledWidth = 0;
                }
                tmpWidth = baseWidth - scaledWidth;
                tmpHeight = baseHeight - scaledWidth;
            }
        } else {
            float xPos = this.pdfView.getZoom();
            tmpWidth = (int) (baseWidth * xPos);
            tmpHeight = (int) (baseHeight * xPos);
        }

        // Keeps the highlight's aspect ratio while fitting it into the computed size.
        Bitmap bitmap = scaleBitmap(bitmapOrg, tmpWidth, tmpHeight);

        float xPos = fieldX;
        float yPos = fieldY;
        // Maps field coordinates into page pixels: fieldX 100 with fieldWidth 600 on a
        // 900-pixel-wide page draws at 150.
        drawX = scaleValue(touchX, xPos, fieldWidth);
        drawY = scaleValue(touchY, yPos, fieldHeight);

        canvas.drawBitmap(bitmap, drawX, drawY, paint);
        int circleWidth = 10;
        if (style.equals(checkedStyle)) {
            Bitmap bm = drawableToBitmap(getResources().getDrawable(R.drawable.icn_green_check_large));

            // Integer halving of the highlight width: with width 49 the check sits 25 pixels right
            // of the highlight and 14 pixels above it (-24 + 10).
            Float drawXmap = drawX - (tmpWidth / 2) + tmpWidth;
            Float drawYmap = drawY - (tmpWidth / 2) + circleWidth;

            canvas.drawBitmap(bm, drawXmap, drawYmap, paint);
        }
    }

    /**
     * Same path logic as hasLocalDocument uses to look for the file.
     */
    private String getDocumentPath(String docId) {
        return DocUtils.getParticipantDocumentPath(context, docId);
    }


    /**
     * Inflates the layout, chooses between rendering a local copy and downloading, and for
     * documents awaiting signature wires the submit bar and may show the first field.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.step_layout_for_doc, this, true);
        progressView = findViewById(R.id.progress_view);
        progressText = (TextView) findViewById(R.id.tv_progress);
        pdfView = findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);
        String docId = step.getDocument().docId;
        // While the participant signature is still processing, only the progress view is shown and
        // nothing is loaded or wired.
        if (step.getDocument().isParticipantSignatureProcessing) {
            pdfView.setVisibility(GONE);
            progressView.setVisibility(VISIBLE);
        } else {
            // Mode strings are compared ignoring case; the unsigned original is stored under the
            // plain docId.
            if (step.getDocument().mode.equalsIgnoreCase("signaturenotrequested")) {
                if (hasLocalDocument(docId))
                    renderPdf(new File(getDocumentPath(docId)));
                else
                    downloadDocument(step.getDocument().fileURL, docId);

            } else if (step.getDocument().mode.equalsIgnoreCase("signedbyparticipant") || step.getDocument().mode.equalsIgnoreCase("signedbypi")) {
                // Signed copies use docId with "_signed" appended, so they never overwrite the
                // unsigned file.
                if (hasLocalDocument(docId + "_signed"))
                    renderPdf(new File(getDocumentPath(docId + "_signed")));
                else
                    downloadDocument(step.getDocument().fileURL,docId + "_signed");

            } else if (step.getDocument().configured) {
                // Configured documents awaiting signature download from configuredDocumentS3Url
                // when missing; other configured modes use fileURL.
                if (step.getDocument().mode.equalsIgnoreCase("requestedsignature")) {

                    if (hasLocalDocument(docId)) {
                        DocumentsTask activity = (DocumentsTask) step.getTask();
                        // A task position past zero means this document is being resumed: start
                        // from the step's page, then let loadSavedPosition override it with the
                        // last saved response's page.
                        if (activity.position > 0) {
                            currentPage = step.getCurrentPage();
                            // With no saved response the flow starts forward from the first field.
                            if (!loadSavedPosition()) {
                                step.setDirection(DocumentStep.DIRECTION_FORWARD);
                            }
                        }
                        renderPdf(new File(getDocumentPath(docId)));
                    } else
                        downloadDocument(step.getDocument().configuredDocumentS3Url, docId);
                } else {
                    downloadDocument(step.getDocument().fileURL, docId);
                }
            } else {
                downloadDocument(step.getDocument().fileURL, docId);
            }
            // Submit bar wiring runs for documents awaiting signature whether the file was local
            // or is still downloading.
            if (step.getDocument().mode.equalsIgnoreCase("requestedsignature")) {
                submitBar = findViewById(R.id.submit_bar);
                DocumentsTask activity = (DocumentsTask) step.getTask();
                // When resuming, the role's started flag is set so Next records field responses,
                // and the field at responseIndex is shown right away.
                if (activity.position > 0) {
                    if (step.configuredDocumentRole.equals("participant")) {
                        participantStarted = true;
                    }
                    if (isCaregiverRole()) {
                        caregiverStarted = true;
                    }
                    if (isObserverRole()) {
                        observerStarted = true;
                    }
                    // May call onSaveStep immediately when the role has no fields left at this
                    // index.
                    setConfiguredOption(step.getDocument());
                }
                submitBar.setSkipAction(param -> {
                    onSkip(param);
                });
                submitBar.setNextButtonAction(param -> {
                    onNext(param);
                });
            } else if (step.getDocument().mode.equalsIgnoreCase("signedbyparticipant") || step.getDocument().mode.equalsIgnoreCase("signedbypi")) {
                // A zero signed time returns here, so no signing date is shown.
                if (step.getDocument().signedTime == 0) {
                    return;
                } else {
                    DateBar view = findViewById(R.id.date_bar);
                    view.setVisibility(VISIBLE);
                    // The signed time is read as milliseconds since the epoch.
                    Date date = new Date(step.getDocument().signedTime);
                    String dateString = Util.localizationDate(date, "signaturenotrequested");
                    String timeString = Util.localizationTime(date);
                    String at = "at";
                    // The localized word replaces "at" only after the language has been confirmed.
                    if (LanguageConfirmationActivity.isLanguageConfirmed()) {
                        at = Sydalio.getString("LABEL_AT", "at");
                    }
                    view.setDateAndTime(Sydalio.getString(getResources(), R.string.agreed_to, " " + dateString + " " + at + " " + timeString));
                }

            }
        }
        // Drops touches while another window obscures this view, an Android framework behavior.
        setFilterTouchesWhenObscured(true);
    }

    /**
     * Matches the three caregiver role strings exactly, case-sensitive.
     */
    private boolean isCaregiverRole() {
        return step.configuredDocumentRole.equals("caregiver") || step.configuredDocumentRole.equals("caregiver1") || step.configuredDocumentRole.equals("caregiver2");
    }

    /**
     * Records the response for the current field of the matching role, moves responseIndex in the
     * step direction and shows the next field; nothing happens while no field is shown.
     */
    public void saveResponse(DocumentModel model, boolean isSkip) {
        // Cleared first so the next redraw uses the unchecked style.
        showCheck = false;
        ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
        // Only one role block runs because the role equals exactly one of the strings.
        if (step.configuredDocumentRole.equals("participant") && configuredField != null) {
            // An existing entry at this index is replaced, as when revisiting a field after going
            // back; otherwise the response is inserted at responseIndex.
            if (participantModel.getParticipantConfiguredInputs().responseParticipantList.size() > responseIndex)
                participantModel.getParticipantConfiguredInputs().responseParticipantList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getParticipantConfiguredInputs().responseParticipantList.add(responseIndex, buildResponse(isSkip));
            // Example: forward with two saved responses and responseIndex 2, the response is added
            // at 2 and the index becomes 3; if the role has only three fields, setConfiguredOption
            // then fires ACTION_NEXT.
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }

        if (step.configuredDocumentRole.equals("caregiver") && configuredField != null) {
            if (participantModel.getCareGiver0ConfiguredDocInputs().responseCareGiverList.size() > responseIndex)
                participantModel.getCareGiver0ConfiguredDocInputs().responseCareGiverList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getCareGiver0ConfiguredDocInputs().responseCareGiverList.add(responseIndex, buildResponse(isSkip));
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }

        if (step.configuredDocumentRole.equals("caregiver1") && configuredField != null) {
            if (participantModel.getCareGiver1ConfiguredDocInputs().responseCareGiverList.size() > responseIndex)
                participantModel.getCareGiver1ConfiguredDocInputs().responseCareGiverList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getCareGiver1ConfiguredDocInputs().responseCareGiverList.add(responseIndex, buildResponse(isSkip));
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }

        if (step.configuredDocumentRole.equals("caregiver2") && configuredField != null) {
            if (participantModel.getCareGiver2ConfiguredDocInputs().responseCareGiverList.size() > responseIndex)
                participantModel.getCareGiver2ConfiguredDocInputs().responseCareGiverList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getCareGiver2ConfiguredDocInputs().responseCareGiverList.add(responseIndex, buildResponse(isSkip));
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }

        if (step.configuredDocumentRole.equals("observer") && configuredField != null) {
            if (participantModel.getObserver0ConfiguredDocInputs().responseObserverList.size() > responseIndex)
                participantModel.getObserver0ConfiguredDocInputs().responseObserverList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getObserver0ConfiguredDocInputs().responseObserverList.add(responseIndex, buildResponse(isSkip));
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }

        if (step.configuredDocumentRole.equals("observer1") && configuredField != null) {
            if (participantModel.getObserver1ConfiguredDocInputs().responseObserverList.size() > responseIndex)
                participantModel.getObserver1ConfiguredDocInputs().responseObserverList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getObserver1ConfiguredDocInputs().responseObserverList.add(responseIndex, buildResponse(isSkip));
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }

        if (step.configuredDocumentRole.equals("observer2") && configuredField != null) {
            if (participantModel.getObserver2ConfiguredDocInputs().responseObserverList.size() > responseIndex)
                participantModel.getObserver2ConfiguredDocInputs().responseObserverList.set(responseIndex, buildResponse(isSkip));
            else
                participantModel.getObserver2ConfiguredDocInputs().responseObserverList.add(responseIndex, buildResponse(isSkip));
            if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                responseIndex += 1;
            } else {
                responseIndex -= 1;
            }
            // getting next field
            setConfiguredOption(model);
        }
    }

    /**
     * Copies the current field's metadata into a new response and fills responseText by field type
     * and role; skips record empty or false answers and no UTC time.
     */
    public ParticipantDocumentUploadModel.responseList buildResponse(boolean isSkip) {
        ParticipantDocumentUploadModel.responseList model = new ParticipantDocumentUploadModel.responseList();
        model.fieldType = configuredField.fieldType;
        // Checkbox responses use the field label as their field name.
        if (model.fieldType.equalsIgnoreCase("checkbox")) {
            model.fieldName = configuredField.fieldLabel;
        } else {
            model.fieldName = configuredField.fieldName;
        }
        model.fieldLabel = configuredField.fieldLabel;
        model.id = configuredField.id;
        model.sequence = configuredField.sequence;
        model.isSkip = isSkip;

        // Checkboxes record "true" when confirmed and "false" when skipped.
        if (configuredField.fieldType.equals("checkbox")) {
            if (isSkip) {
                model.responseText = "false";
            } else {
                model.responseText = "true";
            }

        }else if (configuredField.fieldType.equals("name")) {
            // Name fields are filled with the stored name for the responding role instead of typed
            // input.
            if (step.configuredDocumentRole.equals("participant")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getParticipantName();
            }
        }
        if (step.configuredDocumentRole.equals("caregiver")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getCareGiver0Name();
            }
        }
        if (step.configuredDocumentRole.equals("caregiver1")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getCareGiver1Name();
            }
        }
        if (step.configuredDocumentRole.equals("caregiver2")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getCareGiver2Name();
            }
        }
        if (step.configuredDocumentRole.equals("observer")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getObserver0Name();
            }
        }
        if (step.configuredDocumentRole.equals("observer1")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getObserver1Name();
            }
        }
        if (step.configuredDocumentRole.equals("observer2")) {
                ParticipantDocumentUploadModel participantModel = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                if (isSkip) {
                    model.responseText = "";
                } else {
                    model.responseText = participantModel.getObserver2Name();
            }
        }
        } else {
            // Other field types take whatever the submit bar reports as the input response.
            model.responseText = submitBar.getInputResponse();
        }
        model.xCoordinate = configuredField.xCoordinate;
        model.yCoordinate = configuredField.yCoordinate;
        model.width = configuredField.width;
        model.height = configuredField.height;
        model.pageNumber = configuredField.pageNumber;
        model.required = configuredField.required;
        // Numbered roles collapse to their base role, so caregiver2 is recorded as caregiver.
        if (step.configuredDocumentRole.equals("participant")) {
            model.responseByRole = "participant";
        } else if (step.configuredDocumentRole.equals("caregiver")) {
            model.responseByRole = "caregiver";
        } else if (step.configuredDocumentRole.equals("caregiver1")) {
                model.responseByRole = "caregiver";
            } else if (step.configuredDocumentRole.equals("caregiver2")) {
                model.responseByRole = "caregiver";
            } else if (step.configuredDocumentRole.equals("observer")) {
            model.responseByRole = "observer";
        }else if (step.configuredDocumentRole.equals("observer1")) {
                model.responseByRole = "observer";
            } else if (step.configuredDocumentRole.equals("observer2")) {
                model.responseByRole = "observer";
            }
        // Local time and time zone are recorded even for skips; only the UTC time is left empty on
        // a skip.
        model.responseAtLocal = FormatHelper.getCurrentTime();
        model.responseAtLocalOffset = FormatHelper.getLocalTimeZone();
        if (isSkip) {
            model.responseAtUtc = "";
        } else {
            model.responseAtUtc = FormatHelper.getUTCTime(new Date());
        }
        model.imageIconHeight = configuredField.imageIconHeight;
        model.imageIconWidth = configuredField.imageIconWidth;
        model.roleOrder = configuredField.roleOrder;
        return model;
    }

    // setting all field properties default value and positions
    public void showField(DocumentModel.ConfiguredFields field) {
        // Makes the field current: jumps to its page, copies its geometry for drawHighlight and
        // configures the submit bar by field type; a type not handled below leaves the bar as it
        // was apart from inputMode.
        configuredField = field;
        fieldPage = field.pageNumber;
        // Field page numbers are one-based, so page 3 jumps to PDFView page index 2.
        pdfView.jumpTo(fieldPage - 1);
        fieldReady = true;
        fieldX = field.xCoordinate;
        fieldY = field.yCoordinate;
        fieldHeight = field.height;
        fieldWidth = field.width;


        // Looked up here so the submit bar is available whichever path called showField.
        submitBar = findViewById(R.id.submit_bar);
        // Reset so signature, initials and name fields use the zoom-only highlight sizing.
        inputMode = 0;

        // Switches on the exact type string; a null type throws.
        switch (field.fieldType) {
            case "signature":
                submitBar.setCheckBoxGone();
                submitBar.setEditBoxGone();
                submitBar.setNextActionViewEnabled(true);
                submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.label_signature_response_btn));
                // The skip button is offered only for fields that are not required.
                if (!field.required)
                    submitBar.setSkipButtonVisible();
                else
                    submitBar.setSkipButtonInVisible();
                if (!field.required)
                    submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.label_signature_response_btn_skip));
                break;
            case "initials":
                submitBar.setCheckBoxGone();
                submitBar.setEditBoxGone();
                submitBar.setNextActionViewEnabled(true);
                submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.label_initials_response_btn));
                if (!field.required)
                    submitBar.setSkipButtonVisible();
                else
                    submitBar.setSkipButtonInVisible();
                if (!field.required)
                    submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.label_initials_response_btn_skip));
                break;
            case "name":
                // filled automatically with the stored name of the responding role
                submitBar.setCheckBoxGone();
                submitBar.setEditBoxGone();
                submitBar.setNextActionViewEnabled(true);
                submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.label_name_response_btn));
                if (!field.required)
                    submitBar.setSkipButtonVisible();
                else
                    submitBar.setSkipButtonInVisible();
                if (!field.required)
                    submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.label_name_response_btn_skip));
                break;
            case "checkbox":
                inputMode = defaultSize;
                // Moving forward, the checkbox starts unchecked and Next starts disabled.
                if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                    submitBar.setCheckBoxVisible(false);
                    submitBar.setNextActionViewEnabled(false);
                } else {
                    // Moving back, the saved response at responseIndex is read for the current
                    // role; it exists because it was recorded when this field was first passed.
                    String prevResponse = "";
                    if (step.configuredDocumentRole.equals("participant")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getParticipantConfiguredInputs().responseParticipantList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("caregiver")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("caregiver1")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("caregiver2")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("observer")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getObserver0ConfiguredDocInputs().responseObserverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("observer1")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getObserver1ConfiguredDocInputs().responseObserverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("observer2")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevResponse = model.getObserver2ConfiguredDocInputs().responseObserverList.get(responseIndex).responseText;
                    }
                    // A saved "true" restores the check and enables Next; anything else leaves
                    // both off.
                    if (prevResponse.equals("true")) {
                        submitBar.setCheckBoxVisible(true);
                        submitBar.setNextActionViewEnabled(true);
                    } else {
                        submitBar.setCheckBoxVisible(false);
                        submitBar.setNextActionViewEnabled(false);
                    }
                }
                submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.label_check_mark_response_btn));
                submitBar.setEditBoxGone();
                if (!field.required)
                    submitBar.setSkipButtonVisible();
                else
                    submitBar.setSkipButtonInVisible();
                if (!field.required)
                    submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.label_check_mark_response_btn_skip));
                // Label and instruction are set only when present; checkbox fields also hide the
                // instruction divider.
                if (field.fieldLabel != null) {
                    submitBar.setCheckBoxLabel(field.fieldLabel);
                }
                if (field.fieldInstruction != null) {
                    submitBar.setInstruction(field.fieldInstruction);
                    submitBar.setInstructionBox();
                    submitBar.hideInstructionDivider();
                }
                break;
            case "text":
                inputMode = defaultSize;
                String prevText = "";
                // Moving forward the text box starts empty with Next disabled.
                if (step.getDirection().equals(DocumentStep.DIRECTION_FORWARD)) {
                    submitBar.setEditBoxVisible(null);
                    submitBar.setNextActionViewEnabled(false);
                } else {
                    if (step.configuredDocumentRole.equals("participant")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getParticipantConfiguredInputs().responseParticipantList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("caregiver")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getCareGiver0ConfiguredDocInputs().responseCareGiverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("caregiver1")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getCareGiver1ConfiguredDocInputs().responseCareGiverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("caregiver2")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getCareGiver2ConfiguredDocInputs().responseCareGiverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("observer")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getObserver0ConfiguredDocInputs().responseObserverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("observer1")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getObserver1ConfiguredDocInputs().responseObserverList.get(responseIndex).responseText;
                    }
                    if (step.configuredDocumentRole.equals("observer2")) {
                        ParticipantDocumentUploadModel model = (ParticipantDocumentUploadModel) step.getTaskResult().getStepResult("Id_Document").getResultForIdentifier("Id_Participant_Configured_Inputs");
                        prevText = model.getObserver2ConfiguredDocInputs().responseObserverList.get(responseIndex).responseText;
                    }
                    //showing response in edittext
                    if (prevText.trim().length() > 0) {
                        // Only text with non-blank content enables Next; blank saved text leaves
                        // the Next state as it was before.
                        submitBar.setNextActionViewEnabled(true);
                    }
                    submitBar.setEditBoxVisible(prevText);
                }
                submitBar.setNextButtonTitle(Sydalio.getString(getResources(), R.string.label_text_response_btn));
                if (field.fieldLabel != null) {
                    submitBar.setTextLabel(field.fieldLabel);
                }

                submitBar.setCheckBoxGone();
                if (!field.required)
                    submitBar.setSkipButtonVisible();
                else
                    submitBar.setSkipButtonInVisible();
                if (!field.required)
                    submitBar.setSkipTitle(Sydalio.getString(getResources(), R.string.label_text_response_btn_skip));
                if (field.fieldInstruction != null) {
                    submitBar.setInstruction(field.fieldInstruction);
                    submitBar.setInstructionBox();
                }
                break;
        }
    }

    // opens a tapped link; mail links go to a mail app
    @Override
    public void handleLinkEvent(final com.github.barteksc.pdfviewer.model.LinkTapEvent event) {
        // Any URI containing "mailto:" is sent with ACTION_SENDTO, every other URI with
        // ACTION_VIEW, and it is started from the stored context.
        AppLogger.debug(TAG, "handleLinkClickEvent: " + event.getLink().getUri());
        Intent i;
        if (event.getLink().getUri().contains("mailto:")) {
            i = new Intent(Intent.ACTION_SENDTO);
        } else {
            i = new Intent(Intent.ACTION_VIEW);
        }
        i.setData(Uri.parse(event.getLink().getUri()));
        context.startActivity(i);
    }

    // page errors are ignored
    @Override
    public void onPageError(int page, Throwable t) {
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Tracked so currentPage always reflects the page the user is viewing.
        currentPage = page;
    }

    @Override
    public void loadComplete(int nbPages) {
        // The submit bar is shown only after the PDF loads; it stays null for documents not
        // awaiting signature.
        if (submitBar != null)
            submitBar.setVisibility(VISIBLE);
    }

    /**
     * Called for each displayed page: caches the canvas and page size for drawHighlight and draws
     * only on the current field's page.
     */
    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        this.canvas = canvas;
        this.touchX = pageWidth;
        this.touchY = pageHeight;
        if (fieldReady) {
            // fieldPage is one-based, so a field on page 3 is drawn when displayedPage is 2.
            if (displayedPage == (fieldPage - 1)) {
                if (showCheck) {
                    drawHighlight(checkedStyle);
                } else {
                    drawHighlight(uncheckedStyle);
                }
            }
        }
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        // The step must be a DocumentStep, since the cast throws otherwise.
        this.step = (DocumentStep) step;
        stepResult = result;
        // A missing result is replaced by an empty one for this step so callbacks always receive a
        // result.
        if (stepResult == null) {
            stepResult = new StepResult<>(step);
        }
        ((DocumentStep) step).getTaskResult()
                .setStepResultForStepIdentifier(step.getIdentifier(), stepResult);
        ((DocumentStep) step).getTaskResult().getStepResult("Id_Document").
                setResultForIdentifier("Id_Participant_Configured_Inputs", DocumentsTask.getParticipantUploadModel());

        // Runs last because loadSavedPosition and showField read the upload model registered just
        // above.
        initViews();
    }

    /**
     * Back walks through fields before leaving the step, and returns false in both cases.
     */
    @Override
    public boolean isBackEventConsumed() {
        // At the first field the result is set to false and the step goes back with ACTION_PREV.
        if (responseIndex == 0) {
            stepResult.setResult(false);
            // For documents awaiting signature the role's responses are cleared, so re-entering
            // starts from an empty list.
            if (step.getDocument().mode.equalsIgnoreCase("requestedsignature")) {
                clearResponses();
            }
            callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, stepResult);
        } else {
            // Otherwise the previous field is shown: responseIndex 2 becomes 1.
            responseIndex = responseIndex - 1;
            // Backward direction makes showField prefill the checkbox or text box from the saved
            // response.
            step.setDirection(DocumentStep.DIRECTION_BACKWARD);
            setConfiguredOption(step.getDocument());
        }

        return false;
    }

    /**
     * Returns (x2 / y2) * x1, a proportion; x1 = 900, x2 = 100, y2 = 600 gives 150, and a zero y2
     * gives an infinite or NaN float.
     */
    public float scaleValue(float x1, float x2, float y2) {
        float x3 = (x2 / y2) * x1;
        return x3;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Shows the current role's field at responseIndex, or calls onSaveStep with ACTION_NEXT when
     * the index has passed the end of the list or the list is empty.
     */
    public void setConfiguredOption(DocumentModel model) {

        if (step.configuredDocumentRole.equals("participant")) {
            // Participant, caregiver and observer fields come from the document model; the
            // numbered roles use static lists held by DocumentsTask.
            if (model.participantConfigureList.size() > 0 && responseIndex < model.participantConfigureList.size()) {
                showField(model.participantConfigureList.get(responseIndex));
            } else {
                // Leaving the field loop hands the step back to the flow as a next action.
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }

        if (step.configuredDocumentRole.equals("caregiver")) {
            if (model.careGiverConfigureList.size() > 0 && responseIndex < model.careGiverConfigureList.size()) {
                showField(model.careGiverConfigureList.get(responseIndex));
            } else {
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }

        // caregiver1 reads careGiverFirstFields and caregiver2 reads careGiverSecondFields;
        // observer1 and observer2 follow the same pattern.
        if (step.configuredDocumentRole.equals("caregiver1")) {
            if (DocumentsTask.careGiverFirstFields.size() > 0 && responseIndex < DocumentsTask.careGiverFirstFields.size()) {
                showField(DocumentsTask.careGiverFirstFields.get(responseIndex));
            } else {
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }

        if (step.configuredDocumentRole.equals("caregiver2")) {
            if (DocumentsTask.careGiverSecondFields.size() > 0 && responseIndex < DocumentsTask.careGiverSecondFields.size()) {
                showField(DocumentsTask.careGiverSecondFields.get(responseIndex));
            } else {
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }

        if (step.configuredDocumentRole.equals("observer")) {
            if (model.observerConfigureList.size() > 0 && responseIndex < model.observerConfigureList.size()) {
                showField(model.observerConfigureList.get(responseIndex));
            } else {
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }

        if (step.configuredDocumentRole.equals("observer1")) {
            if (DocumentsTask.observerFirstFields.size() > 0 && responseIndex < DocumentsTask.observerFirstFields.size()) {
                showField(DocumentsTask.observerFirstFields.get(responseIndex));
            } else {
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }

        if (step.configuredDocumentRole.equals("observer2")) {
            if (DocumentsTask.observerSecondFields.size() > 0 && responseIndex < DocumentsTask.observerSecondFields.size()) {
                showField(DocumentsTask.observerSecondFields.get(responseIndex));
            } else {
                callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, stepResult);
            }
        }
    }
}
