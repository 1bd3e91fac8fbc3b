package org.talberia.backbone.result;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The results of one run of a task: one StepResult per step id, in the order they were saved,
 * plus the local date-time and time zone it was done in.
 */
public class TaskResult extends Result
{
    private Map<String, StepResult> results = new LinkedHashMap<>();
    private String                  dateTime;
    private String                  localTimeZone;

    public TaskResult(String identifier)
    {
        super(identifier);
    }

    public Map<String, StepResult> getResults()
    {
        return results;
    }

    public void setResults(Map<String, StepResult> results)
    {
        this.results = results;
    }

    /**
     * Null when the step has no result yet.
     */
    public StepResult getStepResult(String identifier)
    {
        return results.get(identifier);
    }

    /**
     * Replaces any earlier result of the same step.
     */
    public void setStepResultForStepIdentifier(String identifier, StepResult stepResult)
    {
        results.put(identifier, stepResult);
    }

    public String getDateTime()
    {
        return dateTime;
    }

    public void setDateTime(String dateTime)
    {
        this.dateTime = dateTime;
    }

    public String getLocalTimeZone()
    {
        return localTimeZone;
    }

    public void setLocalTimeZone(String localTimeZone)
    {
        this.localTimeZone = localTimeZone;
    }
}
