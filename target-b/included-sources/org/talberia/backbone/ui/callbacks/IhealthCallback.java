package org.talberia.backbone.ui.callbacks;

import android.os.Handler;

/**
 * What the iHealth device steps ask of their screen: its main-thread handler, and leaving the
 * task.
 */
public interface IhealthCallback
{
    Handler getHandler();

    void canceltask();
}
