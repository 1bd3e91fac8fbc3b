package org.talberia.backbone.step;

import java.util.List;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.model.DataEditChecks;
import org.talberia.backbone.ui.step.layout.SurveyStepLayout;

/**
 * A step that asks one question. Its answer format picks the body (the input views) that
 * SurveyStepLayout shows; it also carries the survey's extras: image, copyright and footer
 * texts, help, placeholder and the data edit checks.
 */
public class QuestionStep extends Step
{
    private AnswerFormat         answerFormat;
    private String               formattedQuestionText;
    private String               placeholder;
    private String               image;
    private String               copyrightText;
    private String               customFooterText;
    private boolean              helpRequired;
    private String               helpInformation;
    private boolean              dataconfigurecheck;
    private List<DataEditChecks> dataEditChecks;
    private boolean              multipleSelection;
    private boolean              dataFilled;

    public QuestionStep(String identifier)
    {
        super(identifier);
    }

    public QuestionStep(String identifier, String title)
    {
        super(identifier, title);
    }

    public QuestionStep(String identifier, String title, AnswerFormat answerFormat)
    {
        super(identifier, title);
        this.answerFormat = answerFormat;
    }

    /**
     * @param title                 the question
     * @param formattedBody         the description under it (may be HTML); also the step text
     * @param formattedQuestionText the question before translation
     */
    public QuestionStep(String identifier, String title, String formattedBody, AnswerFormat answerFormat, String formattedQuestionText)
    {
        super(identifier, title);
        setText(formattedBody);
        this.formattedBody = formattedBody;
        this.answerFormat = answerFormat;
        this.formattedQuestionText = formattedQuestionText;
    }

    public QuestionStep(String identifier, String title, String formattedBody, AnswerFormat answerFormat, String formattedQuestionText, boolean multipleSelection)
    {
        this(identifier, title, formattedBody, answerFormat, formattedQuestionText);
        this.multipleSelection = multipleSelection;
    }

    @Override
    public Class getStepLayoutClass()
    {
        return SurveyStepLayout.class;
    }

    /**
     * The body class the answer format's question type names.
     */
    public Class<?> getStepBodyClass()
    {
        return answerFormat.getQuestionType().getStepBodyClass();
    }

    public AnswerFormat getAnswerFormat()
    {
        return answerFormat;
    }

    public void setAnswerFormat(AnswerFormat answerFormat)
    {
        this.answerFormat = answerFormat;
    }

    public String getFormattedQuestionText()
    {
        return formattedQuestionText;
    }

    public String getPlaceholder()
    {
        return placeholder;
    }

    public void setPlaceholder(String placeholder)
    {
        this.placeholder = placeholder;
    }

    /**
     * Name of the image shown with the question; null when none.
     */
    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getCopyrightText()
    {
        return copyrightText;
    }

    public void setCopyrightText(String copyrightText)
    {
        this.copyrightText = copyrightText;
    }

    public String getCustomFooterText()
    {
        return customFooterText;
    }

    public void setcustomFooterText(String customFooterText)
    {
        this.customFooterText = customFooterText;
    }

    public boolean isHelpRequired()
    {
        return helpRequired;
    }

    public void setHelpRequired(boolean helpRequired)
    {
        this.helpRequired = helpRequired;
    }

    public String getHelpInformation()
    {
        return helpInformation;
    }

    public void setHelpInformation(String helpInformation)
    {
        this.helpInformation = helpInformation;
    }

    /**
     * Whether the survey configured data edit checks for this question.
     */
    public boolean isDataconfigurecheck()
    {
        return dataconfigurecheck;
    }

    public void setDataconfigurecheck(boolean dataconfigurecheck)
    {
        this.dataconfigurecheck = dataconfigurecheck;
    }

    public List<DataEditChecks> getDataEditChecks()
    {
        return dataEditChecks;
    }

    public void setDataEditChecks(List<DataEditChecks> dataEditChecks)
    {
        this.dataEditChecks = dataEditChecks;
    }

    public void setmultipleSelection(boolean multipleSelection)
    {
        this.multipleSelection = multipleSelection;
    }

    /**
     * Whether the participant gave an answer; set by the body when its answer is checked.
     */
    public boolean isDataFilled()
    {
        return dataFilled;
    }

    public void setDataFilled(boolean dataFilled)
    {
        this.dataFilled = dataFilled;
    }
}
