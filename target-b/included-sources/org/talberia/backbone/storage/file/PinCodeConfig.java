package org.talberia.backbone.storage.file;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;

/**
 * How the passcode looks and when it is asked again: its character type, its length and the
 * time after which a paused app locks.
 */
public class PinCodeConfig
{
    /**
     * Characters a passcode may hold, with the input type and filter its field uses.
     */
    public enum Type
    {
        Numeric(InputType.TYPE_CLASS_NUMBER,
                InputType.TYPE_NUMBER_VARIATION_NORMAL,
                InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                "[0-9]*");

        private final int    inputType;
        private final int    visibleVariation;
        private final int    hiddenVariation;
        private final String pattern;

        Type(int inputType, int visibleVariation, int hiddenVariation, String pattern)
        {
            this.inputType = inputType;
            this.visibleVariation = visibleVariation;
            this.hiddenVariation = hiddenVariation;
            this.pattern = pattern;
        }

        public int getInputType()
        {
            return inputType;
        }

        /**
         * The input variation for shown (true) or hidden (false) characters.
         */
        public int getVisibleVariationType(boolean visible)
        {
            return visible ? visibleVariation : hiddenVariation;
        }

        /**
         * Drops typed characters that this type does not allow.
         */
        public InputFilter getInputFilter()
        {
            return new InputFilter()
            {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    StringBuilder kept = new StringBuilder();
                    boolean changed = false;
                    for (int i = start; i < end; i++)
                    {
                        char c = source.charAt(i);
                        if (String.valueOf(c).matches(pattern))
                        {
                            kept.append(c);
                        }
                        else
                        {
                            changed = true;
                        }
                    }
                    // null keeps the source as typed
                    return changed ? kept.toString() : null;
                }
            };
        }
    }

    private static final int PIN_LENGTH = 4;

    private final Type type = Type.Numeric;
    private long autoLockTime;

    /**
     * @param autoLockTime milliseconds in the background after which the passcode is asked again
     */
    public PinCodeConfig(long autoLockTime)
    {
        this.autoLockTime = autoLockTime;
    }

    public Type getPinType()
    {
        return type;
    }

    public int getPinLength()
    {
        return PIN_LENGTH;
    }

    public long getPinAutoLockTime()
    {
        return autoLockTime;
    }

    public void setPinAutoLockTime(long autoLockTime)
    {
        this.autoLockTime = autoLockTime;
    }
}
