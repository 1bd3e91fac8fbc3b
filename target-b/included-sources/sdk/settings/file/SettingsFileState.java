package sdk.settings.file;

/**
 * State of the Sydalio settings file, read when the SDK shows why it could not start.
 */
public final class SettingsFileState {

    public enum Status {
        OK,
        MISSING,
        NO_MEMORY_LEFT
    }

    public static Status status = Status.OK;

    private SettingsFileState() {
    }
}
