/*
 * Checks how the service turns vehicle charging values and notifications into cloud state and
 * error reports. Each test starts from an initialized fixture, publishes vehicle values, and then
 * fires the pending debouncing or report events by hand through the manual self sender. The
 * recorded output is read back after each step. The assertions pin down which changes count as
 * reportable, which update reason a report carries, and how invalid fields and notifications show
 * up in state and error reports.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.information;
import static onlineservices.rbc.StartChargingTest.charging;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.backend.proto.ErrorReportV2;
import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCOChargingStateReportV4.UpdateReason;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeEnergy;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import onlineservices.rbc.event.debouncing.BatteryChargingMonitorDebouncingEvent;
import onlineservices.rbc.event.debouncing.BatteryChargingMonitorReportEvent;
import onlineservices.rbc.reports.ErrorCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;

class BatteryChargingMonitorTest {

    @TempDir
    File preferences;

    /**
     * Fires the oldest pending debouncing event and returns the last state report it caused, or
     * null when none was sent. fire throws an AssertionError when no debouncing event is pending,
     * so a caller must have published a change first.
     */
    private static TTRBCCOChargingStateReportV4 reportAfterDebouncing(RbcFixture fixture) {
        // Clearing the record before firing means a null result can only mean that this debounce
        // sent no report, not that an earlier report was missed.
        fixture.published.clear();
        fixture.selfSender.fire(BatteryChargingMonitorDebouncingEvent.class);
        return fixture.on(Cloud.STATE_REPORT).isEmpty() ? null : fixture.last(Cloud.STATE_REPORT);
    }

    @Test
    void changedChargingValuesGiveADebouncedStateReport() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // A charging state with SOC 42 starts a periodic report. Firing the report event sends a
        // state report with the charging reason and leaves another report event pending.
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, charging(42L));
        fixture.selfSender.fire(BatteryChargingMonitorReportEvent.class);
        assertEquals(UpdateReason.UPDATE_REASON_CHARGING, fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT).getUpdateReason());
        assertTrue(fixture.selfSender.isPending(BatteryChargingMonitorReportEvent.class));

        // Going back to ready-for-charging at the same SOC gives a report with reason other, and
        // no report event is pending any more.
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 42L));
        assertEquals(UpdateReason.UPDATE_REASON_OTHER, reportAfterDebouncing(fixture).getUpdateReason());
        assertFalse(fixture.selfSender.isPending(BatteryChargingMonitorReportEvent.class));

        // A change of charge energy alone, with every other value as before, is expected to
        // schedule no debouncing event.
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, ChargingProcessInformationBuilder
                .from(information(CurrentChargeState.READY_FOR_CHARGING, 42L)).setChargeEnergy(new ChargeEnergy(12L)).build());
        assertFalse(fixture.selfSender.isPending(BatteryChargingMonitorDebouncingEvent.class));
    }

    @Test
    void belowTheThresholdASocChangeAloneCountsOnlyOnAMultipleOfFive() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();

        // With the charge state unchanged, SOC 43 gives no report after debouncing. SOC 45, a
        // multiple of five, does give one, and it carries the charging reason.
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 43L));
        assertEquals(null, reportAfterDebouncing(fixture));
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 45L));
        TTRBCCOChargingStateReportV4 rising = reportAfterDebouncing(fixture);
        assertEquals(45, rising.getBatteryStateReport().getSoc().getValue());
        assertEquals(UpdateReason.UPDATE_REASON_CHARGING, rising.getUpdateReason());
        // 96 is not a multiple of five, but it lies above the bulk threshold of 80 that the
        // fixture sets, and a report with that SOC is expected.
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 96L));
        assertEquals(96, reportAfterDebouncing(fixture).getBatteryStateReport().getSoc().getValue());
    }

    @Test
    void invalidDataIsAppliedWithoutItsBadFieldsAndReported() {
        RbcFixture idle = new RbcFixture(preferences).initialized();
        // SOC 150 is out of the 0 to 100 range. In the ready state the report leaves the SOC out,
        // and no error report is sent.
        idle.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 150L));
        TTRBCCOChargingStateReportV4 idleReport = reportAfterDebouncing(idle);
        assertFalse(idleReport.getBatteryStateReport().hasSoc());
        assertTrue(idle.on(Cloud.ERROR_REPORT).isEmpty());

        RbcFixture charging = new RbcFixture(preferences).initialized();
        // While charging, the same bad SOC is still dropped and the valid bulk threshold of 80 is
        // kept, but here an error report with failed unknown is also expected.
        charging.publish(Vehicle.CHARGING_PROCESS_INFORMATION, charging(150L));
        TTRBCCOChargingStateReportV4 chargingReport = reportAfterDebouncing(charging);
        assertFalse(chargingReport.getBatteryStateReport().hasSoc());
        assertEquals(80, chargingReport.getBatteryStateReport().getChargeBulkThreshold().getValue());
        assertEquals(ErrorCode.APP_RBC_FAILEDUNKNOWN.getId(), charging.<ErrorReportV2>last(Cloud.ERROR_REPORT).getErrorNumber());
    }

    @Test
    void notificationsGiveErrorReportsInPriorityOrderAndTheStateReportTheHighest() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // An empty notification set is expected to schedule no debouncing event.
        fixture.publish(Vehicle.NOTIFICATIONS, new Notifications());
        assertFalse(fixture.selfSender.isPending(BatteryChargingMonitorDebouncingEvent.class));
        // The three notifications are published as an unordered set. Even so, the error reports
        // are expected in one fixed order: external power, ORU delay, then charge plug. The state
        // report is expected to carry the charge plug code, the last of these.
        fixture.publish(Vehicle.NOTIFICATIONS, new Notifications(Set.of(
                new Notification(Notification.Value.FAILED_CHARGE_PLUG, null),
                new Notification(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, null),
                new Notification(Notification.Value.CHARGE_START_DELAY_DUE_TO_ORU, null))));

        TTRBCCOChargingStateReportV4 stateReport = reportAfterDebouncing(fixture);

        List<Integer> errorNumbers = fixture.<ErrorReportV2>on(Cloud.ERROR_REPORT).stream()
                .map(ErrorReportV2::getErrorNumber).collect(Collectors.toList());
        assertEquals(List.of(ErrorCode.APP_RBC_FAILEDEXTPOWER.getId(), ErrorCode.APP_RBC_INFODELAYORU.getId(),
                ErrorCode.APP_RBC_FAILEDCHARGEPLUG.getId()), errorNumbers);
        assertEquals(ErrorCode.APP_RBC_FAILEDCHARGEPLUG.getId(), stateReport.getChargingStateReport().getErrorCode().getValue());
    }
}
