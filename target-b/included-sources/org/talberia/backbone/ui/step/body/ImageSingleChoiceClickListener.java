package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import org.talberia.backbone.model.Option;

/**
 * Binds one option and its grid to a click. All fields are final, so each click forwards the same
 * arguments plus the clicked view to the body.
 */
public final class ImageSingleChoiceClickListener implements View.OnClickListener {
    public final ImageSingleChoiceQuestionBody body;
    public final Option option;
    public final GridLayout gridLayout;
    public final Resources resources;
    public final LayoutInflater inflater;

    public ImageSingleChoiceClickListener(ImageSingleChoiceQuestionBody body, Option option, GridLayout gridLayout, Resources resources, LayoutInflater inflater) {
        this.body = body;
        this.option = option;
        this.gridLayout = gridLayout;
        this.resources = resources;
        this.inflater = inflater;
    }
    @Override public final void onClick(View it) {
        body.handleOptionClick(option, gridLayout, resources, inflater, it);
    }
}
