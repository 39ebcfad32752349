package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_STOP_CHARGING_VEHICLE_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Ends a stop charging job when the vehicle has not answered in time.
 */
public enum StopChargingVehicleTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_STOP_CHARGING_VEHICLE_TIMEOUT_EVENT_ID;
    }
}
