package videocall;

import android.view.View;

import com.opentok.android.Publisher;
import com.opentok.android.Subscriber;

/**
 * One tile of the video call grid: either the local publisher or a remote subscriber.
 */
public class GridItem {

    private final Publisher publisher;
    private final Subscriber subscriber;

    public GridItem(Publisher publisher, Subscriber subscriber) {
        this.publisher = publisher;
        this.subscriber = subscriber;
    }

    /**
     * The video view of whichever of the two this tile holds.
     */
    View getView() {
        return publisher != null ? publisher.getView() : subscriber.getView();
    }
}
