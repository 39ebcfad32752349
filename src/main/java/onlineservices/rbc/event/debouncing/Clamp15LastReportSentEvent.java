/*
 * Single-instance event whose getId returns one fixed removable-event id, so every place that uses
 * INSTANCE shares that same identity.
 */
package onlineservices.rbc.event.debouncing;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CLAMP_15_LAST_REPORT_SENT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

public enum Clamp15LastReportSentEvent implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_CLAMP_15_LAST_REPORT_SENT_EVENT_ID;
    }

}
