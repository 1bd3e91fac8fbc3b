package org.talberia.backbone.ui.callbacks;

import android.os.Handler;

/**
 * What the GPSkin device steps ask of their screen: its main-thread handler, and receiving its
 * EventBus events.
 */
public interface GpSkinCallback
{
    Handler getHandler();

    void registerEvent(Object listener);
}
