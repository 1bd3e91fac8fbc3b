// Stand-in for MediaPipe's SurfaceOutput (com.google.mediapipe.framework): where a graph's video
// output is drawn.
package com.google.mediapipe.framework;

/** Stand-in: the output surface and whether frames are flipped vertically. */
public class SurfaceOutput {
    private boolean flipY;
    private Object surface;

    public void setFlipY(boolean flip) {
        flipY = flip;
    }

    public void setSurface(Object surface) {
        this.surface = surface;
    }
}
