package com.thread.TURBO.ui.layout.audioCapture;

import com.thread.TURBO.model.TaskModel;

import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.step.QuestionStep;

/**
 * Question step whose screen is AudioCaptureStepLayout. It only holds the recording settings that
 * the layout reads.
 */
public class AudioCaptureStep extends QuestionStep {

    /**
     * This constructor does not set dirName or stepModel, so they start as null.
     */
    String formattedTitle;
    String formattedBody;
    String dirName;

    TaskModel.StepModel stepModel;
    boolean isaudioSkippable;
    boolean hasMaxTimeLimit;
    int maxMin, maxSec;
    boolean dataconfigurecheck;

    List<DataEditChecks> dataEditChecks;

    public AudioCaptureStep(String identifier, String title, String text, String summaryImage, AnswerFormat answerFormat, String optional,boolean isaudioSkippable,boolean restricthour,int maxMin,int maxSec, boolean dataconfigurecheck, List<DataEditChecks> dataEditChecks) {
        super(identifier, title, text, answerFormat, optional);
        this.formattedTitle = title;
        this.formattedBody = text;
        this.isaudioSkippable = isaudioSkippable;
        // The restricthour flag is stored as hasMaxTimeLimit. maxMin and maxSec are kept as given,
        // with no range check.
        this.hasMaxTimeLimit = restricthour;
        this.maxMin = maxMin;
        this.maxSec = maxSec;
        this.dataconfigurecheck = dataconfigurecheck;
        this.dataEditChecks = dataEditChecks;
    }

    @Override
    public Class getStepLayoutClass() {
        return AudioCaptureStepLayout.class;
    }
}
