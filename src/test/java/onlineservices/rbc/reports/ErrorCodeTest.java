/*
 * Checks two ErrorCode lookups. forNumber maps an id back to its code and throws
 * IllegalArgumentException for ids that no code has. forNotification picks a code from a
 * notification's value and additional information and returns empty when none fits.
 */
package onlineservices.rbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification.AdditionalInformation;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class ErrorCodeTest {

    private static Optional<ErrorCode> forNotification(Notification.Value value, AdditionalInformation additionalInformation) {
        return ErrorCode.forNotification(new Notification(value, additionalInformation));
    }

    @Test
    void forNumberFindsEachIdAndRejectsUnknownIds() {
        // assertSame for every code also shows that no two codes share an id, since forNumber
        // could return only one of them.
        for (ErrorCode code : ErrorCode.values()) {
            assertSame(code, ErrorCode.forNumber(code.getId()));
        }
        assertThrows(IllegalArgumentException.class, () -> ErrorCode.forNumber(0));
        assertThrows(IllegalArgumentException.class, () -> ErrorCode.forNumber(57));
    }

    @Test
    void onlyStartInhibitSelectsTheInhibitTable() {
        assertEquals(Optional.of(ErrorCode.APP_RBC_INHIBITEXTPOWER),
                forNotification(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, AdditionalInformation.START_INHIBIT));
        assertEquals(Optional.of(ErrorCode.APP_RBC_FAILEDEXTPOWER),
                forNotification(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, AdditionalInformation.ABORTED_START));
        assertEquals(Optional.of(ErrorCode.APP_RBC_INFODELAYORU), forNotification(Notification.Value.CHARGE_START_DELAY_DUE_TO_ORU, null));
        assertEquals(Optional.empty(), forNotification(Notification.Value.CHARGE_START_DELAY_DUE_TO_ORU, AdditionalInformation.START_INHIBIT));
    }
}
