package org.talberia.backbone.result;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.talberia.backbone.answerformat.AnswerFormat;
import org.talberia.backbone.step.QuestionStep;
import org.talberia.backbone.step.Step;

/**
 * The answer(s) given on one step, keyed by name; the main answer is kept under "answer". It also
 * keeps the question's answer format and texts, and any SOFT data checks the answer failed.
 */
public class StepResult<T> extends Result
{
    public static final String DEFAULT_KEY = "answer";

    private Map<String, T>  results;
    private AnswerFormat    answerFormat;
    private String          questionTitle;
    private String          displayQuestionText;
    private List<Datacheck> dataChecks;

    public StepResult(Step step)
    {
        this(step, step.getIdentifier());
    }

    /**
     * A result for the step stored under another identifier.
     */
    public StepResult(Step step, String identifier)
    {
        super(identifier);
        this.results = new HashMap<>();
        this.questionTitle = step.getTitle();
        if (step instanceof QuestionStep)
        {
            answerFormat = ((QuestionStep) step).getAnswerFormat();
            displayQuestionText = ((QuestionStep) step).getFormattedQuestionText();
        }
        setStartDate(new Date());
        setEndDate(new Date());
    }

    public Map<String, T> getResults()
    {
        return results;
    }

    public void setResults(Map<String, T> results)
    {
        this.results = results;
    }

    /**
     * The main answer, stored under DEFAULT_KEY.
     */
    public T getResult()
    {
        return results.get(DEFAULT_KEY);
    }

    /**
     * Stores the main answer and moves the end date to now.
     */
    public void setResult(T result)
    {
        setResultForIdentifier(DEFAULT_KEY, result);
        setEndDate(new Date());
    }

    public T getResultForIdentifier(String identifier)
    {
        return results.get(identifier);
    }

    public void setResultForIdentifier(String identifier, T result)
    {
        results.put(identifier, result);
    }

    public AnswerFormat getAnswerFormat()
    {
        return answerFormat;
    }

    /**
     * The question's title as shown.
     */
    public String getQuestionTitle()
    {
        return questionTitle;
    }

    /**
     * The question's text before translation, or null when the step has none.
     */
    public String getDisplayQuestionText()
    {
        return displayQuestionText;
    }

    public List<Datacheck> getDataChecks()
    {
        return dataChecks;
    }

    public void setDataChecks(List<Datacheck> dataChecks)
    {
        this.dataChecks = dataChecks;
    }
}
