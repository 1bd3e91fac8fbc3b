package com.thread.TURBO.ui.layout.videoCapture;

import org.talberia.backbone.answerformat.AnswerFormat;

/**
 * Answer format of a question answered with a video recording, shown by the video capture body.
 */
public class VideoAnswerFormat extends AnswerFormat {

    @Override
    public QuestionType getQuestionType() {
        return Type.VideoRecording;
    }
}
