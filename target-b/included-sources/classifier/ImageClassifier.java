// Stand-in for the on-device image classifier model (classifier.ImageClassifier, the ML Kit model
// wrapper the photo steps run each camera frame through). No model is bundled here, so no frame
// is matched: process reports nothing and the callers keep the verdict they already show.
package classifier;

import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

/** Stand-in: the shared frame classifier of the photo steps, matching no frame. */
public final class ImageClassifier {

    private static ImageClassifier instance;

    private ImageClassifier() {
    }

    public static synchronized ImageClassifier getInstance() {
        if (instance == null) {
            instance = new ImageClassifier();
        }
        return instance;
    }

    /** Classifies one frame; without the model no label matches, so nothing is reported. */
    public void process(InputImage image) throws MlKitException {
    }
}
