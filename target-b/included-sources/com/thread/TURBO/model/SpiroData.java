package com.thread.TURBO.model;

/**
 * Event with the spirometer's live reading against its target.
 */
public class SpiroData {
    private float target;

    private float actual;

    public SpiroData(float target, float actual) {
        this.target = target;
        this.actual = actual;
    }

    public float getTarget() {
        return target;
    }

    public float getActual() {
        return actual;
    }
}
