// Stand-in for MediaPipe's AppTextureFrame (com.google.mediapipe.framework): a texture frame the app
// made, which its producer waits on until the consumer releases it.
package com.google.mediapipe.framework;

/** Stand-in: a texture frame with its size, time and in-use state. */
public class AppTextureFrame implements TextureFrame {
    private final int textureName;
    private final int width;
    private final int height;
    private long timestamp;
    private boolean inUse;

    public AppTextureFrame(int textureName, int width, int height) {
        this.textureName = textureName;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getTextureName() {
        return textureName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public synchronized void setInUse() {
        inUse = true;
    }

    @Override
    public synchronized void release() {
        inUse = false;
        notifyAll();
    }

    @Override
    public void release(GlSyncToken syncToken) {
        release();
    }

    /** Waits until the consumer has released the frame. */
    public synchronized void waitUntilReleasedWithGpuSync() throws InterruptedException {
        while (inUse) {
            wait();
        }
    }
}
