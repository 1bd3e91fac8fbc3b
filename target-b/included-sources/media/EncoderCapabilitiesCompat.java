package media;

import android.media.MediaCodecInfo;
import android.util.Range;

/**
 * Helper for reading values from {@link MediaCodecInfo.EncoderCapabilities}.
 */
public final class EncoderCapabilitiesCompat {

    /**
     * Returns the platform range unchanged, with no clamping or default.
     */
    public static Range<Integer> getQualityRange(MediaCodecInfo.EncoderCapabilities encoderCapabilities) {
        return encoderCapabilities.getQualityRange();
    }
}
