package com.thread.TURBO.ui.layout.imagecapturesurvey;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.step.QuestionStep;

/**
 * Question answered with a photo (or a scanned QR code), shown by ImageCaptureStepLayout. Photos
 * are saved in a folder named after the capture: the task identifier and the survey's start
 * time. An optional template image is laid over the camera view.
 */
public class ImageCaptureStep extends QuestionStep {

    private String folderName;
    private String templateImageUrl;

    public ImageCaptureStep(String identifier, String folderName, String title, String formattedBody,
                            AnswerFormat answerFormat, String formattedQuestionText) {
        super(identifier, title, formattedBody, answerFormat, formattedQuestionText);
        this.folderName = folderName;
    }

    @Override
    public Class getStepLayoutClass() {
        return ImageCaptureStepLayout.class;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getTemplateImageUrl() {
        return templateImageUrl;
    }

    public void setTemplateImageUrl(String templateImageUrl) {
        this.templateImageUrl = templateImageUrl;
    }
}
