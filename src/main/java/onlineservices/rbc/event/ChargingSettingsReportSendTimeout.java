/*
 * Enum singleton, so each firing is the same INSTANCE; getId returns the fixed id constant of the
 * charging settings report send timeout.
 */
package onlineservices.rbc.event;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CHARGING_SETTINGS_REPORT_SEND_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

/**
 * Fires every report period while the charging settings keep changing.
 */
public enum ChargingSettingsReportSendTimeout implements RemovableEvent {

    INSTANCE;

    @Override
    public RemovableEventsUniqueId getId() {
        return RBC_CHARGING_SETTINGS_REPORT_SEND_TIMEOUT_EVENT_ID;
    }
}
