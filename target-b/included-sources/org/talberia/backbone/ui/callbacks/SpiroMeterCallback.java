package org.talberia.backbone.ui.callbacks;

import android.os.Handler;

/**
 * What the spirometer test steps ask of their screen: its main-thread handler, and receiving its
 * EventBus events.
 */
public interface SpiroMeterCallback
{
    Handler getHandler();

    void registerEvent(Object listener);

    void unRegisterEvent(Object listener);
}
