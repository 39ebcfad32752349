package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_INITIALIZATION_STATE_REPORT_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Sends the initialization state report when the vehicle's state values have not all come in time.
 */
public enum InitializationStateReportTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_INITIALIZATION_STATE_REPORT_TIMEOUT_EVENT_ID;
    }
}
