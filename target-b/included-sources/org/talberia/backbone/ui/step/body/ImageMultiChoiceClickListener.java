package org.talberia.backbone.ui.step.body;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;

import org.talberia.backbone.model.Option;

/**
 * Binds one option and its grid to a click. All state is final, so a listener always forwards the
 * same arguments to the body.
 */
public final class ImageMultiChoiceClickListener implements View.OnClickListener {
    public final ImageMultiChoiceQuestionBody body;
    public final Option option;
    public final Resources resources;
    public final LayoutInflater inflater;
    public final GridLayout gridLayout;
    /**
     * The builder is held by reference, so whatever the dispatcher appends is seen by every holder
     * of this same instance.
     */
    public final StringBuilder builder;

    public ImageMultiChoiceClickListener(ImageMultiChoiceQuestionBody body, GridLayout gridLayout, Option option, Resources resources, LayoutInflater layoutInflater, StringBuilder builder) {
        this.body = body;
        this.gridLayout = gridLayout;
        this.option  = option;
        this.resources  = resources;
        this.inflater  = layoutInflater;
        this.builder  = builder;
    }
    @Override public final void onClick(View it) {
        body.handleOptionClick(gridLayout, option, resources, inflater, builder, it);
    }
}
