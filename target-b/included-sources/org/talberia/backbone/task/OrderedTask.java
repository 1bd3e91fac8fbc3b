package org.talberia.backbone.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.talberia.backbone.result.TaskResult;
import org.talberia.backbone.step.Step;

/**
 * A task whose steps always follow one fixed list.
 */
public class OrderedTask extends Task
{
    protected List<Step> steps;

    /**
     * A task without identifier or steps, for subclasses that fill them in later.
     */
    public OrderedTask()
    {
        this(null, new ArrayList<>());
    }

    public OrderedTask(String identifier)
    {
        this(identifier, new ArrayList<>());
    }

    public OrderedTask(String identifier, List<Step> steps)
    {
        super(identifier);
        this.steps = new ArrayList<>(steps);
    }

    public OrderedTask(String identifier, Step... steps)
    {
        this(identifier, Arrays.asList(steps));
    }

    @Override
    public Step getStepAfterStep(Step step, TaskResult result)
    {
        if (step == null)
        {
            return steps.isEmpty() ? null : steps.get(0);
        }
        int nextIndex = steps.indexOf(step) + 1;
        return nextIndex < steps.size() ? steps.get(nextIndex) : null;
    }

    @Override
    public Step getStepBeforeStep(Step step, TaskResult result)
    {
        int previousIndex = steps.indexOf(step) - 1;
        return previousIndex >= 0 ? steps.get(previousIndex) : null;
    }

    @Override
    public Step getStepWithIdentifier(String identifier)
    {
        for (Step step : steps)
        {
            if (step.getIdentifier().equals(identifier))
            {
                return step;
            }
        }
        return null;
    }

    @Override
    public TaskProgress getProgressOfCurrentStep(Step step, TaskResult result)
    {
        return new TaskProgress(steps.indexOf(step), steps.size());
    }

    /**
     * Throws when two steps share an identifier.
     */
    @Override
    public void validateParameters()
    {
        Set<String> identifiers = new HashSet<>();
        for (Step step : steps)
        {
            if (!identifiers.add(step.getIdentifier()))
            {
                throw new IllegalStateException("Task " + identifier + " has two steps with identifier " + step.getIdentifier());
            }
        }
    }

    /**
     * A copy of the step list.
     */
    public List<Step> getSteps()
    {
        return new ArrayList<>(steps);
    }

    public void setSteps(List<Step> steps)
    {
        this.steps = new ArrayList<>(steps);
    }
}
