package com.thread.TURBO.ui.layout.imagecapturesurvey;

import java.io.Serializable;

/**
 * Answer of an image-capture question: the path of the photo taken, or, when the participant
 * scanned a QR code instead (isQRPath), the scanned text.
 */
public class ImageModel implements Serializable {

    public boolean isQRPath;

    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setQRPath(boolean isQRPath) {
        this.isQRPath = isQRPath;
    }
}
