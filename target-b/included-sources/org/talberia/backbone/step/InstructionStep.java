package org.talberia.backbone.step;

import org.talberia.backbone.answerformat.AnswerFormat;

/**
 * A survey page that only informs: a title, an HTML body and an optional image. Its answer format
 * (InstructionAnswerFormat) names InstructionBody, which takes no input, so SurveyStepLayout shows
 * just the texts and Next.
 */
public class InstructionStep extends QuestionStep
{
    private String formattedInformation;
    private String plainFormattedBody;
    private String imageUrl;

    public InstructionStep(String identifier, String title, String formattedBody, String formattedInformation, AnswerFormat answerFormat, String formattedQuestionText, String imageUrl)
    {
        super(identifier, title, formattedBody, answerFormat, formattedQuestionText);
        this.formattedInformation = formattedInformation;
        this.imageUrl = imageUrl;
    }

    public InstructionStep(String identifier, String title, String formattedBody, String formattedInformation, AnswerFormat answerFormat, String imageUrl)
    {
        this(identifier, title, formattedBody, formattedInformation, answerFormat, null, imageUrl);
    }

    /**
     * The body before translation.
     */
    public void setPlainFormattedBody(String plainFormattedBody)
    {
        this.plainFormattedBody = plainFormattedBody;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
}
