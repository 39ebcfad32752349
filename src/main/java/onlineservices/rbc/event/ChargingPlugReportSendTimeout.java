package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CHARGING_PLUG_REPORT_SEND_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Fires every report period while the plug values keep changing.
 */
public enum ChargingPlugReportSendTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_CHARGING_PLUG_REPORT_SEND_TIMEOUT_EVENT_ID;
    }
}
