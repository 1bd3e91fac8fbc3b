package rum;

import com.datadog.android.rum.internal.monitor.EventType;

// Ordinal lookup tables used when switching over EventType.
public final class RumEventTypeSwitchMap {
    /**
     * Indexed by EventType.ordinal(), not by a fixed position, so reordering the enum keeps
     * lookups right. Ordinals not set below stay 0.
     */
    public static final int[] $SwitchMap$com$datadog$android$rum$internal$monitor$EventType = new int[EventType.values().length];
    /**
     * Final, so it is assigned exactly once in the static block.
     */
    public static final int[] $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$;

    static {
        // Values 1 to 6 are the case keys for these event types, and 0 means none of them.
        // Changing a number changes which case matches.
        EventType actionType = EventType.ACTION;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType[actionType.ordinal()] = 1;
        EventType resourceType = EventType.RESOURCE;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType[resourceType.ordinal()] = 2;
        EventType errorType = EventType.ERROR;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType[errorType.ordinal()] = 3;
        EventType longTaskType = EventType.LONG_TASK;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType[longTaskType.ordinal()] = 4;
        EventType frozenFrameType = EventType.FROZEN_FRAME;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType[frozenFrameType.ordinal()] = 5;
        EventType viewType = EventType.VIEW;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType[viewType.ordinal()] = 6;
        // Sized from the current enum, so every ordinal is a valid index. It is filled with the
        // same keys as the first table.
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$ = new int[EventType.values().length];
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$[actionType.ordinal()] = 1;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$[resourceType.ordinal()] = 2;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$[errorType.ordinal()] = 3;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$[longTaskType.ordinal()] = 4;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$[frozenFrameType.ordinal()] = 5;
        $SwitchMap$com$datadog$android$rum$internal$monitor$EventType$[viewType.ordinal()] = 6;
    }
}
