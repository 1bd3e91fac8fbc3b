package org.talberia.backbone.ui.views;

import java.util.ArrayList;

/**
 * Static helpers over IScaleView; the class is final and holds no state.
 */
public  final class ScaleViewUtils  {

    public static void setValues(IScaleView i, ArrayList<String> values) {
    }

    public static void setLabel(IScaleView i, String progressLabel) {
    }

    public static void setProgress(IScaleView i, int progress) {
    }

}
