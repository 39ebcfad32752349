package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_INITIALIZATION_SETTINGS_REPORT_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Sends the initialization settings report when the vehicle's charging options have not come in time.
 */
public enum InitializationSettingsReportTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_INITIALIZATION_SETTINGS_REPORT_TIMEOUT_EVENT_ID;
    }
}
