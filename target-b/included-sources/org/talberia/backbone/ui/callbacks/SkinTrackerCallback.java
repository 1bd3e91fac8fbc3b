package org.talberia.backbone.ui.callbacks;

import android.content.Intent;
import android.os.Handler;
import android.widget.LinearLayout;

/**
 * What the skin tracker steps ask of their screen.
 */
public interface SkinTrackerCallback
{
    Handler getHandler();

    void unRegisterAllEvents();

    /**
     * The dots under the help pages.
     */
    void setUiPageViewController(LinearLayout dotsLayout);

    /**
     * Starts the screen the intent names.
     */
    void onClickListener(Intent intent);

    void canceltask();
}
