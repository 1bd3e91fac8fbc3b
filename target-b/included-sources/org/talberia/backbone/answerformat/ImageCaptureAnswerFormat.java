package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes a photo taken with the camera.
 */
public class ImageCaptureAnswerFormat extends AnswerFormat
{

    @Override
    public QuestionType getQuestionType()
    {
        return Type.ImageCapture;
    }
}
