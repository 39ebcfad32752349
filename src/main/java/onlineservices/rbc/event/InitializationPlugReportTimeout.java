package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_INITIALIZATION_PLUG_REPORT_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Sends the initialization plug report when the vehicle's plug has not come in time.
 */
public enum InitializationPlugReportTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_INITIALIZATION_PLUG_REPORT_TIMEOUT_EVENT_ID;
    }
}
