package org.talberia.backbone.step;

import java.io.Serializable;

/**
 * One screen of a task: its id, its texts, whether it may be skipped, and the StepLayout class
 * that shows it.
 */
public class Step implements Serializable
{
    private String  identifier;
    private Class   stepLayoutClass;
    private int     stepTitle;
    private boolean optional = true;
    private String  title;
    private String  text;
    private String  actionTitle;
    private String  addMessage;
    private boolean messageEnabled;
    private int     sequence;
    private boolean useHtml;
    private String  nextButtonString;

    /**
     * The step's body text, which may be HTML; set by the step kinds that have one.
     */
    protected String formattedBody;

    /**
     * For step kinds that set no identifier.
     */
    protected Step()
    {
    }

    public Step(String identifier)
    {
        this.identifier = identifier;
    }

    public Step(String identifier, String title)
    {
        this.identifier = identifier;
        this.title = title;
    }

    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * The StepLayout class the task screen builds for this step.
     */
    public Class getStepLayoutClass()
    {
        return stepLayoutClass;
    }

    public void setStepLayoutClass(Class stepLayoutClass)
    {
        this.stepLayoutClass = stepLayoutClass;
    }

    /**
     * String resource of the screen title; 0 when none.
     */
    public int getStepTitle()
    {
        return stepTitle;
    }

    public void setStepTitle(int stepTitle)
    {
        this.stepTitle = stepTitle;
    }

    /**
     * Whether the step may be skipped. True unless set otherwise.
     */
    public boolean isOptional()
    {
        return optional;
    }

    public void setOptional(boolean optional)
    {
        this.optional = optional;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getText()
    {
        return text;
    }

    /**
     * The step's body text (may be HTML); null when it has none.
     */
    public String getFormattedBody()
    {
        return formattedBody;
    }

    /**
     * The question's title as the participant saw it.
     */
    public String getDisplayQuestionTitle()
    {
        return title;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Title shown in the action bar instead of the task's; null when none.
     */
    public String getActionTitle()
    {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle)
    {
        this.actionTitle = actionTitle;
    }

    /**
     * Message shown once when the participant first touches the answer, if messages are enabled.
     */
    public String getAddMessage()
    {
        return addMessage;
    }

    public void setAddMessage(String addMessage)
    {
        this.addMessage = addMessage;
    }

    public boolean isMessageEnabled()
    {
        return messageEnabled;
    }

    public void setMessageEnabled(boolean messageEnabled)
    {
        this.messageEnabled = messageEnabled;
    }

    /**
     * Position of the step in the survey, counted from 1.
     */
    public int getSequence()
    {
        return sequence;
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    /**
     * Whether the step's texts are HTML.
     */
    public boolean isUseHtml()
    {
        return useHtml;
    }

    public void setUseHtml(boolean useHtml)
    {
        this.useHtml = useHtml;
    }

    /**
     * Text of the step's next button.
     */
    public void setNextButtonString(String nextButtonString)
    {
        this.nextButtonString = nextButtonString;
    }
}
