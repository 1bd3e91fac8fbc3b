package org.talberia.backbone.ui.step.body;

import android.content.Context;

import com.sydalio.android.Sydalio;

import org.talberia.backbone.R;

/**
 * Whether a body's answer passes its checks. A failed answer names the message to show (a string
 * resource with its format arguments) and, for configured data edit checks, the check's id and
 * kind: "HARD" blocks the step, "SOFT" lets the participant keep the answer.
 */
public class BodyAnswer
{
    public static final BodyAnswer VALID   = new BodyAnswer(true, 0);
    public static final BodyAnswer INVALID = new BodyAnswer(false, R.string.rsb_invalid_answer_default);

    private final boolean  isValid;
    private final int      reason;
    private final String[] params;
    private final String   id;
    private final String   check;

    public BodyAnswer(boolean isValid, int reason, String... params)
    {
        this(null, null, isValid, reason, params);
    }

    public BodyAnswer(String check, boolean isValid, int reason)
    {
        this(null, check, isValid, reason);
    }

    public BodyAnswer(String id, String check, boolean isValid, int reason, String... params)
    {
        this.id = id;
        this.check = check;
        this.isValid = isValid;
        this.reason = reason;
        this.params = params;
    }

    public boolean isValid()
    {
        return isValid;
    }

    /**
     * String resource of the message; 0 for a valid answer.
     */
    public int getReason()
    {
        return reason;
    }

    /**
     * Id of the data edit check that failed, or null.
     */
    public String getId()
    {
        return id;
    }

    /**
     * "HARD", "SOFT", or null when no data edit check failed.
     */
    public String getCheck()
    {
        return check;
    }

    /**
     * The message, formatted with the arguments; "" for a valid answer.
     */
    public String getString(Context context)
    {
        if (reason == 0)
        {
            return "";
        }
        if (params == null || params.length == 0)
        {
            return Sydalio.getString(context, reason);
        }
        return Sydalio.getString(context, reason, (Object[]) params);
    }
}
