package org.talberia.backbone.ui.step.body;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The common form of StepBody's getBodyView that takes extra objects: bodies that need none
 * build their usual view.
 */
public final class StepBodyViewHelper
{
    private StepBodyViewHelper()
    {
    }

    public static View getBodyView(StepBody body, int viewType, Object[] objects, LayoutInflater inflater, ViewGroup parent)
    {
        return body.getBodyView(viewType, inflater, parent);
    }
}
