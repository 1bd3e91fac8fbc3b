package org.talberia.backbone.answerformat;

/**
 * Answer format of a question that takes the readings of a GPSkin barrier device scan.
 */
public class GpSkinAnswerFormat extends AnswerFormat
{

    @Override
    public QuestionType getQuestionType()
    {
        return Type.GpskinBarrierDeviceScan;
    }
}
