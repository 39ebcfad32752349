package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CHARGING_PLUG_DEBOUNCING_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Fires once the plug values have stopped changing for the debouncing timeout.
 */
public enum ChargingPlugDebouncingTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_CHARGING_PLUG_DEBOUNCING_TIMEOUT_EVENT_ID;
    }
}
