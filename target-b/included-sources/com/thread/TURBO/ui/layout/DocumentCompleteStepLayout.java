package com.thread.TURBO.ui.layout;

import applogger.AppLogger;
import applogger.LogTags;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.thread.TURBO.MainApp;
import com.thread.TURBO.R;
import com.thread.TURBO.model.ParticipantDocumentUploadModel;
import com.thread.TURBO.utils.DocUtils;
import com.thread.widget.DocumentSubmitBar;

import java.io.File;

import org.talberia.backbone.DataResponse;
import org.talberia.backbone.result.StepResult;
import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.callbacks.StepCallbacks;
import org.talberia.backbone.ui.step.layout.StepLayout;
import org.talberia.backbone.utils.ObservableUtils;

import app.services.FileDownloader;

/**
 * Final document step. It shows the PDF, uploads uploadModel when complete is tapped, and records
 * the e-signature status before moving to the next step.
 */
public class DocumentCompleteStepLayout extends RelativeLayout implements StepLayout {
    private StepCallbacks callbacks;
    private DocumentCompleteStep step;
    private PDFView pdfView;
    private StepResult<Object> result;
    private DocumentSubmitBar submitBar;
    private View progressView;
    private ParticipantDocumentUploadModel uploadModel;


    public DocumentCompleteStepLayout(Context context) {
        super(context);
    }

    public DocumentCompleteStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentCompleteStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean documentExists(String docId) {
        return DocUtils.checkParticipantDocumentFileExits(getContext(), docId);
    }


    private void showPdf(File file) {
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableAnnotationRendering(true)
                .spacing(10)
                .load();
    }


    /**
     * Downloads fileUrl into the participant document folder under docId and shows it once done.
     * On failure both the PDF and the progress view are hidden.
     */
    @SuppressLint("CheckResult")
    private void uploadDocument(String fileUrl, String docId) {
        pdfView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);
        String destinationFolder = DocUtils.getParticipantDocumentDir(getContext());
        FileDownloader fileDownloader = MainApp.appComponents.getSyncManager();
        // The downloader is shared through app components, so a running download is cancelled first.
        fileDownloader.cancelAll();
        fileDownloader.download(fileUrl, destinationFolder, docId, new FileDownloader.DownloadCallback() {
            @Override
            public void onComplete() {
                progressView.setVisibility(GONE);
                pdfView.setVisibility(VISIBLE);
                showPdf(new File(getDocumentPath(docId)));
            }

            @Override
            public void onError(String errorMessage) {
                progressView.setVisibility(GONE);
                pdfView.setVisibility(GONE);
                // String concatenation turns a null message into the text "null".
                Toast.makeText(getContext(), "" + errorMessage, Toast.LENGTH_SHORT).show();
                AppLogger.error(LogTags.FILE_DOWNLOAD, errorMessage);
            }
        });


    }

    private String getDocumentPath(String docId) {
        return DocUtils.getParticipantDocumentPath(getContext(), docId);
    }

    /**
     * Re-enables the button so the participant can retry, and shows the PDF again.
     */
    private void onUploadError(Throwable e) {
        submitBar.setNextActionViewEnabled(true);
        progressView.setVisibility(GONE);
        pdfView.setVisibility(VISIBLE);
        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        AppLogger.errorThrowable(LogTags.DOCUMENT_UPLOAD, e, "Send Signed document exception");
    }


    @SuppressLint("CheckResult")
    private void submitSignature() {
        // Disabled for the whole upload so repeat taps cannot send the document twice. Only the
        // error path re-enables it.
        submitBar.setNextActionViewEnabled(false);
        pdfView.setVisibility(GONE);
        progressView.setVisibility(VISIBLE);

        // Success goes to onUploadSuccess and failure to onUploadError.
        MainApp.storageComponents.getApiClient()
                .uploadDocument(uploadModel)
                .compose(ObservableUtils.applyDefault())
                .subscribe(this::onUploadSuccess, this::onUploadError);
    }

    private void populateViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_document_complete, this, true);

        progressView = findViewById(R.id.progress_view);

        pdfView = (PDFView) findViewById(R.id.pdfView);
        pdfView.setBackgroundColor(Color.LTGRAY);


        submitBar = (DocumentSubmitBar) findViewById(R.id.submit_bar);
        submitBar.hideDivider();
        submitBar.setNextButtonTitle(R.string.dashboard_complete_title);
        submitBar.getNextActionView()
                .setOnClickListener(this::onSubmitClick);


        // With e-signature the button reads next instead of complete. Both signed modes, matched
        // case-insensitively, use the local file with a "_signed" suffix and download it when
        // absent.
        if (MainApp.appComponents.getResourceManager().isESignatureRequired()) {
            submitBar.setNextButtonTitle(R.string.rsb_BUTTON_NEXT);
            String docId = step.getDocument().docId;
            if (step.getDocument().mode.equalsIgnoreCase("signedbyparticipant") || step.getDocument().mode.equalsIgnoreCase("signedbypi")) {
                if (documentExists(docId+"_signed")) {
                    showPdf(new File(getDocumentPath(docId+"_signed")));
                } else {
                    uploadDocument(step.getDocument().fileURL, docId + "_signed");
                }
            } else {
                // Unsigned document: show the local copy or download it
                if (documentExists(docId)) {
                    showPdf(new File(getDocumentPath(docId)));
                } else {
                    uploadDocument(step.getDocument().fileURL, docId);
                }
            }


        } else {
            // Without e-signature nothing is downloaded. The PDF shows only if it is already
            // stored locally.
            if (documentExists(step.getDocument().docId)) {
                showPdf(new File(getDocumentPath(step.getDocument().docId)));
            }
        }

        // Drops touches while another window covers this view, so the submit tap cannot reach it
        // through an overlay.
        setFilterTouchesWhenObscured(true);

    }

    private void onSubmitClick(View view) {
        submitSignature();
    }


    private void onUploadSuccess(DataResponse response) throws Exception {
        progressView.setVisibility(GONE);
        if (MainApp.appComponents.getResourceManager().isESignatureRequired()) {
            // The web-view URL is taken from the response message text.
            result.setResultForIdentifier("E_SIGNATURE_STATUS", true);
            result.setResultForIdentifier("E_SIGNATURE_URL_WEB_VIEW", response.getMessage());
        } else {
            result.setResultForIdentifier("E_SIGNATURE_STATUS", false);
        }
        callbacks.onSaveStep(StepCallbacks.ACTION_NEXT, step, result);
    }

    @Override
    public View getLayout() {
        return this;
    }

    @Override
    public void initialize(Step step, StepResult result) {
        this.step = (DocumentCompleteStep) step;
        if (result == null) {
            result = new StepResult(step);
        }
        this.result = result;
        // Without e-signature, the upload model must already be stored in step "Id_Document" under
        // "Id_Participant_Configured_Inputs". With it, the model is built from the step's document
        // and the participant id, with no consent disclaimer.
        TaskResult taskResult = this.step.getTaskResult();
        if (!MainApp.appComponents.getResourceManager().isESignatureRequired()) {
            uploadModel = (ParticipantDocumentUploadModel) taskResult.getStepResult("Id_Document").
                    getResultForIdentifier("Id_Participant_Configured_Inputs");
        } else {
            uploadModel = new ParticipantDocumentUploadModel();
            uploadModel.docId = this.step.getDocument().docId;
            uploadModel.docName =  this.step.getDocument().fileName;

            String participantId = MainApp.storageComponents.getApiClient().getParticipantId();
            uploadModel.participantId = participantId;
            uploadModel.setConsentDisclaimer(null);
        }


        // populateViews reads step, result and the session, so it runs only after these fields are
        // set.
        populateViews();
    }

    @Override
    public boolean isBackEventConsumed() {
        callbacks.onSaveStep(StepCallbacks.ACTION_PREV, step, null);
        return false;
    }

    @Override
    public void setCallbacks(StepCallbacks callbacks) {
        this.callbacks = callbacks;
    }


}
