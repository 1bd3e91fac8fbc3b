package internal;

/**
 * A PNG screenshot and its size in pixels.
 */
public class ScreenshotData {
    public byte[] bytes;
    public int width;
    public int height;

    public ScreenshotData(byte[] bytes, int width, int height) {
        this.bytes = bytes;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "ScreenshotData " + width + "x" + height + " (" + (bytes != null ? bytes.length : 0) + " bytes)";
    }
}
