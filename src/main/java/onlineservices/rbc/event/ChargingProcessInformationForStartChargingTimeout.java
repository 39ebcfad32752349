package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CHARGING_PROCESS_INFORMATION_FOR_START_CHARGING_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Ends the wait of a start charging job for charging process information that allows charging.
 */
public enum ChargingProcessInformationForStartChargingTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_CHARGING_PROCESS_INFORMATION_FOR_START_CHARGING_TIMEOUT_EVENT_ID;
    }
}
