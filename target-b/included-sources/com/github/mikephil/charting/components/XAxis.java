// Stand-in for MPAndroidChart's XAxis (com.github.PhilJay:MPAndroidChart).
package com.github.mikephil.charting.components;

/** Stand-in: the horizontal axis, labelled below the chart. */
public class XAxis extends AxisBase {
}
