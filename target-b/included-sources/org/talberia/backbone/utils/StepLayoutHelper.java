package org.talberia.backbone.utils;

import android.content.Context;

import java.lang.reflect.Constructor;

import org.talberia.backbone.step.Step;
import org.talberia.backbone.ui.step.layout.StepLayout;

/**
 * Builds a step's layout from the class the step names.
 */
public class StepLayoutHelper
{
    private StepLayoutHelper()
    {
    }

    /**
     * A new instance of the step's layout class, made with its (Context) constructor; throws when
     * it cannot be made.
     */
    public static StepLayout createLayoutFromStep(Step step, Context context)
    {
        Class<?> cls = step.getStepLayoutClass();
        try
        {
            Constructor<?> constructor = cls.getConstructor(Context.class);
            return (StepLayout) constructor.newInstance(context);
        }
        catch (ReflectiveOperationException e)
        {
            throw new IllegalStateException("Cannot create layout " + cls + " for step " + step.getIdentifier(), e);
        }
    }
}
