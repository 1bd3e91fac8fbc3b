// Stand-in for OpenTok's BaseVideoRenderer (com.opentok.android, Vonage Video SDK): draws a
// publisher's or subscriber's video into its view. No video is decoded here, so the view stays a
// plain dark surface; the style settings are kept.
package com.opentok.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Stand-in: the view a stream's video is shown in, with its style settings. */
public class BaseVideoRenderer {
    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FIT = "STYLE_VIDEO_FIT";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";

    private final View view;
    private final Map<String, String> style = new HashMap<>();

    BaseVideoRenderer(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public void setStyle(String key, String value) {
        style.put(key, value);
    }

    View getView() {
        return view;
    }
}
