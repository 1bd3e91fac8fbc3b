package com.thread.TURBO.bridge.exception;

import com.thread.TURBO.R;

import java.io.IOException;

import app.session.ResourceUtils;

public class NoConnectivityException extends IOException
{

    /**
     * The text is looked up from the no_internet string resource on each call instead of being
     * passed in.
     */
    @Override
    public String getMessage()
    {
        return ResourceUtils.getFormattedString(R.string.no_internet);
    }
}
