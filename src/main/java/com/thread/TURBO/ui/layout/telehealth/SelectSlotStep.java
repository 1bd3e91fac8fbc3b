package com.thread.TURBO.ui.layout.telehealth;

import org.talberia.backbone.step.Step;

/**
 * The day ("SelectDay") or, for the day chosen (its 1-based position among the visit's days and
 * then the days offered after the window), the time ("SelectTime") of a visit.
 */
public class SelectSlotStep extends Step {

    private final int dayPosition;

    public SelectSlotStep(String identifier, int dayPosition) {
        super(identifier);
        this.dayPosition = dayPosition;
        setStepLayoutClass(SelectSlotStepLayout.class);
    }

    public int getDayPosition() {
        return dayPosition;
    }
}
