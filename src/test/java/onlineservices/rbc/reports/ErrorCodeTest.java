package onlineservices.rbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification.AdditionalInformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class ErrorCodeTest {

    private static Optional<ErrorCode> forNotification(Notification.Value value, AdditionalInformation additionalInformation) {
        return ErrorCode.forNotification(new Notification(value, additionalInformation));
    }

    @Test
    void forNumberFindsEachIdAndRejectsUnknownIds() {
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

    @Test
    void monitoringComparatorPutsExternalPowerFirstAndTheRestInReverseOrder() {
        final MonitoringErrorCodeComparator comparator = new MonitoringErrorCodeComparator();
        final List<ErrorCode> codes = new ArrayList<>(List.of(ErrorCode.APP_RBC_FAILEDUNKNOWN, ErrorCode.APP_RBC_WARN2CHARGEPLUGS,
                ErrorCode.APP_RBC_FAILEDEXTPOWER, ErrorCode.APP_RBC_INHIBITEXTPOWER));
        codes.sort(comparator);
        assertEquals(List.of(ErrorCode.APP_RBC_FAILEDEXTPOWER, ErrorCode.APP_RBC_WARN2CHARGEPLUGS,
                ErrorCode.APP_RBC_INHIBITEXTPOWER, ErrorCode.APP_RBC_FAILEDUNKNOWN), codes);
        assertTrue(comparator.compare(ErrorCode.APP_RBC_FAILEDEXTPOWER, ErrorCode.APP_RBC_WARN2CHARGEPLUGS) < 0);
        assertTrue(comparator.compare(ErrorCode.APP_RBC_WARN2CHARGEPLUGS, ErrorCode.APP_RBC_FAILEDEXTPOWER) > 0);
        assertEquals(0, comparator.compare(ErrorCode.APP_RBC_FAILEDEXTPOWER, ErrorCode.APP_RBC_FAILEDEXTPOWER));
    }
}
