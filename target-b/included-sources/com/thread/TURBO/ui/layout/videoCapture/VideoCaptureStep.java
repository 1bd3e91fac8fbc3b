package com.thread.TURBO.ui.layout.videoCapture;

import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.step.QuestionStep;

/**
 * Question answered with a video recording. It holds the recording settings: whether it may be
 * skipped and the optional time limit.
 */
public class VideoCaptureStep extends QuestionStep {

    String formattedTitle;
    String formattedInformation;
    boolean isVideoSkippable;
    boolean hasMaxTimeLimit;
    int maxMin, maxSec;

    public VideoCaptureStep(String identifier, String formattedTitle, String formattedInformation,
                            String description, AnswerFormat answerFormat, String formattedQuestionText,
                            boolean isVideoSkippable, boolean hasMaxTimeLimit, int maxMin, int maxSec,
                            boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks) {
        super(identifier, formattedTitle, description, answerFormat, formattedQuestionText);
        this.formattedTitle = formattedTitle;
        this.formattedInformation = formattedInformation;
        this.isVideoSkippable = isVideoSkippable;
        this.hasMaxTimeLimit = hasMaxTimeLimit;
        this.maxMin = maxMin;
        this.maxSec = maxSec;
        setDataconfigurecheck(dataconfigurecheck);
        setDataEditChecks(dataEditChecks);
    }
}
