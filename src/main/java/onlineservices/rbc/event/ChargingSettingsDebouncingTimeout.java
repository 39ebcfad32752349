package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CHARGING_SETTINGS_DEBOUNCING_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Fires once the charging settings have stopped changing for the debouncing timeout.
 */
public enum ChargingSettingsDebouncingTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_CHARGING_SETTINGS_DEBOUNCING_TIMEOUT_EVENT_ID;
    }
}
