package com.thread.TURBO.ui.layout.audioCapture;

import org.talberia.backbone.answerformat.AnswerFormat;

/**
 * Answer format of a question answered with an audio recording; AudioCaptureStepLayout records
 * it, so no body is named.
 */
public class AudioAnswerFormat extends AnswerFormat {

    @Override
    public QuestionType getQuestionType() {
        return Type.AudioRecording;
    }
}
