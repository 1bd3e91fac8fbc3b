package app.logging;

/**
 * A time source for log records.
 */
public abstract class Clock {

    /**
     * Returns the current time of this time source.
     */
    public abstract long now();
}
