// Stand-in for MPAndroidChart's Entry (com.github.PhilJay:MPAndroidChart, served only by JitPack).
package com.github.mikephil.charting.data;

/** Stand-in: one chart point. */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
