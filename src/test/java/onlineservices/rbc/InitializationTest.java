/*
 * Checks the start-up sequence in which the service waits for vehicle values before it sends its
 * first plug, settings and state reports to the cloud. A fresh fixture that is not yet initialized
 * either receives the values one by one or has its initialization timeouts fired by hand through
 * the manual self sender. The published topics are then checked in order. The tests also cover a
 * cloud command that arrives during initialization and has to wait, invalid values that mark the
 * state report with failed unknown, and a cruising range whose engine type is unknown.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.actions;
import static onlineservices.rbc.RbcFixture.information;
import static onlineservices.rbc.RbcFixture.options;
import static onlineservices.rbc.RbcFixture.plug;
import static onlineservices.rbc.RbcFixture.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.backend.proto.TTRBCCOChargingPlugReportV1;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2;
import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTStopChargingV2;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug.ConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;

import java.io.File;
import java.util.List;

import onlineservices.rbc.constants.ValConstants;
import onlineservices.rbc.event.InitializationPlugReportTimeout;
import onlineservices.rbc.event.InitializationSettingsReportTimeout;
import onlineservices.rbc.event.InitializationStateReportTimeout;
import onlineservices.rbc.reports.ErrorCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;

class InitializationTest {

    @TempDir
    File preferences;

    @Test
    void sendsPlugSettingsAndStateReportsOnceTheVehicleValuesCome() {
        // The constructor has already run initialize and drained the queue, but no vehicle value
        // has arrived yet.
        RbcFixture fixture = new RbcFixture(preferences);

        fixture.publish(Vehicle.CHARGING_PLUG_A, plug(ConnectionState.CONNECTED));
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(80L));
        fixture.publish(PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY, range(250));
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 42L));
        // Plug and settings reports go out as soon as their values have arrived. The state report
        // is still held back after range and charging information, and it appears only once
        // immediate actions have also come.
        assertEquals(List.of(Cloud.PLUG_REPORT, Cloud.SETTINGS_REPORT), fixture.topics());
        fixture.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));

        TTRBCCOChargingPlugReportV1 plugReport = fixture.last(Cloud.PLUG_REPORT);
        assertEquals(TTRBCCOChargingPlugReportV1.PlugConnectionState.PLUG_CONNECTION_STATE_CONNECTED, plugReport.getPlugConnectionState());
        TTRBCCOChargingSettingsReportV2 settingsReport = fixture.last(Cloud.SETTINGS_REPORT);
        assertEquals(80, settingsReport.getSettings().getTargetSoc().getValue());
        TTRBCCOChargingStateReportV4 stateReport = fixture.last(Cloud.STATE_REPORT);
        assertEquals(42, stateReport.getBatteryStateReport().getSoc().getValue());
        assertEquals(250, stateReport.getBatteryStateReport().getCruisingRanges(0).getRange().getValue());
        // With every value in, the state report has no error code, its initialization timeout is
        // no longer pending, and no job is running.
        assertFalse(stateReport.getChargingStateReport().hasErrorCode());
        assertFalse(fixture.selfSender.isPending(InitializationStateReportTimeout.class));
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void reportsWhoseValuesNeverComeAreSentWithFailedTimeoutAndAWaitingJobRunsAfterwards() {
        RbcFixture fixture = new RbcFixture(preferences);
        // A stop charging command arrives before any vehicle value. Nothing is published for it
        // until initialization has finished.
        fixture.publish(Cloud.STOP_CHARGING, TTRBCCTStopChargingV2.newBuilder().setTransactionId("stop-1").build());

        // Firing the plug and settings timeouts sends exactly those two reports. The stop command
        // is still waiting.
        fixture.selfSender.fire(InitializationPlugReportTimeout.class);
        fixture.selfSender.fire(InitializationSettingsReportTimeout.class);
        assertEquals(List.of(Cloud.PLUG_REPORT, Cloud.SETTINGS_REPORT), fixture.topics());
        // The state timeout sends the last report. The plug and state reports sent on timeouts
        // carry failed timeout. Only after that does the stop job start, by publishing update
        // immediate actions to the vehicle.
        fixture.selfSender.fire(InitializationStateReportTimeout.class);

        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(), fixture.<TTRBCCOChargingPlugReportV1>last(Cloud.PLUG_REPORT).getErrorCode().getValue());
        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(), fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT).getChargingStateReport().getErrorCode().getValue());
        assertEquals(List.of(Cloud.PLUG_REPORT, Cloud.SETTINGS_REPORT, Cloud.STATE_REPORT, Vehicle.UPDATE_IMMEDIATE_ACTIONS), fixture.topics());
        assertTrue(fixture.rbc.getStateData().isProcessingStopChargingJob());
    }

    @Test
    void invalidStateValuesGiveAStateReportWithFailedUnknown() {
        // Charging information without a bulk threshold is invalid. The state report then carries
        // failed unknown, yet it still holds the SOC of 42.
        RbcFixture fixture = new RbcFixture(preferences).initialize(plug(ConnectionState.CONNECTED), options(80L), range(250),
                ChargingProcessInformationBuilder.from(information(CurrentChargeState.READY_FOR_CHARGING, 42L)).setChargeBulkThreshold(null).build(),
                actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));

        TTRBCCOChargingStateReportV4 stateReport = fixture.last(Cloud.STATE_REPORT);
        assertEquals(ErrorCode.APP_RBC_FAILEDUNKNOWN.getId(), stateReport.getChargingStateReport().getErrorCode().getValue());
        assertEquals(42, stateReport.getBatteryStateReport().getSoc().getValue());
    }

    @Test
    void aCruisingRangeOfUnknownEngineTypeIsReported() {
        // Engine type UNKNOWN from ValConstants is expected to give a cruising range entry with
        // the report's unknown engine type.
        EstimatedCruisingRange unknownEngine = range(250);
        unknownEngine.setEngineType(ValConstants.UNKNOWN);
        RbcFixture fixture = new RbcFixture(preferences).initialize(plug(ConnectionState.CONNECTED), options(80L), unknownEngine,
                information(CurrentChargeState.READY_FOR_CHARGING, 42L), actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));

        TTRBCCOChargingStateReportV4 stateReport = fixture.last(Cloud.STATE_REPORT);
        assertEquals(TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_UNKNOWN,
                stateReport.getBatteryStateReport().getCruisingRanges(0).getEngineType());
    }
}
