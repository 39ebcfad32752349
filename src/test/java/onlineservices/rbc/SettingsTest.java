/*
 * Tests the charging settings flow. A cloud settings job is validated and forwarded to the vehicle
 * as new charging options. It ends when the vehicle's settled answer is compared with the request,
 * when a vehicle timeout fires, or with an immediate error report. It also covers the debounced
 * settings and plug reports that vehicle-side changes trigger, and the reports sent when clamp 15
 * settles off and then turns on. Each test starts from an initialized fixture and advances by
 * firing named self-sent events.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.clamp15;
import static onlineservices.rbc.RbcFixture.options;
import static onlineservices.rbc.RbcFixture.plug;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.Int32Value;

import domain.backend.proto.ErrorReportV2;
import domain.backend.proto.TTRBCCOChargingPlugReportV1;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2;
import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTSetChargingSettingsV2;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug.ConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlugBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;

import java.io.File;
import java.util.List;

import onlineservices.rbc.event.ChargingPlugDebouncingTimeout;
import onlineservices.rbc.event.ChargingPlugReportSendTimeout;
import onlineservices.rbc.event.ChargingSettingsDebouncingTimeout;
import onlineservices.rbc.event.ChargingSettingsReportSendTimeout;
import onlineservices.rbc.event.SettingJobVehicleTimeout;
import onlineservices.rbc.event.debouncing.Clamp15DebouncingTimeoutEvent;
import onlineservices.rbc.event.debouncing.Clamp15LastReportSentEvent;
import onlineservices.rbc.event.debouncing.ModifySettingsDebouncingTimeoutEvent;
import onlineservices.rbc.reports.ErrorCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;

class SettingsTest {

    @TempDir
    File preferences;

    /**
     * Builds a settings job holding only a transaction id and a target state of charge, the target
     * wrapped as an Int32Value.
     */
    private static TTRBCCTSetChargingSettingsV2 settingsJob(String transactionId, int targetSoc) {
        return TTRBCCTSetChargingSettingsV2.newBuilder().setTransactionId(transactionId).setTargetSoc(Int32Value.of(targetSoc)).build();
    }

    /**
     * Error number of the latest error report on the settings-job error topic, for comparison with
     * an ErrorCode id.
     */
    private static int errorNumber(RbcFixture fixture) {
        return fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_SETTINGS_JOB).getErrorNumber();
    }

    @Test
    void emptyOrInvalidRequestsAreRejected() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();

        // A job with a transaction id but no settings yields a settings report followed by an
        // error report, in that order, with the rejected code.
        fixture.publish(Cloud.SET_SETTINGS, TTRBCCTSetChargingSettingsV2.newBuilder().setTransactionId("empty").build());
        assertEquals(List.of(Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB, Cloud.ERROR_REPORT_FOR_SETTINGS_JOB), fixture.topics());
        assertEquals(ErrorCode.APP_RBC_FAILEDREJECTED.getId(), errorNumber(fixture));
        // A target of 9 also yields an error report, and that report carries the job's transaction
        // id.
        fixture.publish(Cloud.SET_SETTINGS, settingsJob("soc", 9));
        assertEquals("soc", fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_SETTINGS_JOB).getTransactionId().getValue());
        // An invalid auto-unlock value yields an error report as well.
        fixture.publish(Cloud.SET_SETTINGS, TTRBCCTSetChargingSettingsV2.newBuilder().setTransactionId("enum")
                .setAutoUnlockAc(TTRBCCTSetChargingSettingsV2.AutoUnlockAC.AUTO_UNLOCK_AC_INVALID).build());
        assertEquals("enum", fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_SETTINGS_JOB).getTransactionId().getValue());
        // None of the three requests reaches the vehicle: no charging options update is published.
        assertTrue(fixture.on(Vehicle.UPDATE_IMMEDIATE_CHARGING_OPTIONS).isEmpty());
    }

    @Test
    void theVehicleAnswerIsComparedWithTheRequest() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // A valid job forwards exactly one options update carrying only the requested target of
        // 70.
        fixture.publish(Cloud.SET_SETTINGS, settingsJob("t-1", 70));
        assertEquals(List.of(ImmediateChargingOptionsBuilder.anImmediateChargingOptions().setTargetSoc(70L).build()),
                fixture.on(Vehicle.UPDATE_IMMEDIATE_CHARGING_OPTIONS));
        // The vehicle reports 60, then 70. Only the value present when the debounce fires is
        // compared, so the interim 60 produces no error and the report shows 70.
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(60L));
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(70L));
        fixture.selfSender.fire(ModifySettingsDebouncingTimeoutEvent.class);
        TTRBCCOChargingSettingsReportV2 settingsReport = fixture.last(Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB);
        assertEquals(70, settingsReport.getSettings().getTargetSoc().getValue());
        assertEquals("t-1", settingsReport.getTransactionId().getValue());
        assertTrue(fixture.on(Cloud.ERROR_REPORT_FOR_SETTINGS_JOB).isEmpty());
        // A matching answer clears the current job.
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());

        // Requested 90 but settled at 80: the mismatch ends the job with a synchronisation error.
        fixture.publish(Cloud.SET_SETTINGS, settingsJob("t-2", 90));
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(80L));
        fixture.selfSender.fire(ModifySettingsDebouncingTimeoutEvent.class);
        assertEquals(ErrorCode.APP_RBC_FAILEDSYNCHERROR.getId(), errorNumber(fixture));

        // Requested 90 but settled at 150: this gives the unknown failure instead. The state
        // report carries the same code, and the job is cleared.
        fixture.publish(Cloud.SET_SETTINGS, settingsJob("t-3", 90));
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(150L));
        fixture.selfSender.fire(ModifySettingsDebouncingTimeoutEvent.class);
        assertEquals(ErrorCode.APP_RBC_FAILEDUNKNOWN.getId(), errorNumber(fixture));
        assertEquals(ErrorCode.APP_RBC_FAILEDUNKNOWN.getId(),
                fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT).getChargingStateReport().getErrorCode().getValue());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void aVehicleTimeoutEndsTheSettingsJob() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        fixture.publish(Cloud.SET_SETTINGS, settingsJob("t-1", 70));

        // No vehicle answer arrives, so firing the vehicle timeout ends the job. The timeout code
        // appears in both the error report and the state report's error code.
        fixture.selfSender.fire(SettingJobVehicleTimeout.class);

        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(), errorNumber(fixture));
        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(),
                fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT).getChargingStateReport().getErrorCode().getValue());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void changedChargingOptionsGiveADebouncedSettingsReport() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // Publishing 80 starts no settings debounce, so this value is not treated as a change.
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(80L));
        assertFalse(fixture.selfSender.isPending(ChargingSettingsDebouncingTimeout.class));

        // After the change to 60 and the send timeout, a further change to 50 is not reported at
        // once. The last settings report still holds 60 until the debouncing timeout fires.
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(60L));
        fixture.selfSender.fire(ChargingSettingsReportSendTimeout.class);
        fixture.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(50L));
        assertEquals(60, fixture.<TTRBCCOChargingSettingsReportV2>last(Cloud.SETTINGS_REPORT).getSettings().getTargetSoc().getValue());
        fixture.selfSender.fire(ChargingSettingsDebouncingTimeout.class);

        // The debounced 50 becomes the second and last settings report, and no send timeout is
        // left pending.
        assertEquals(50, fixture.<TTRBCCOChargingSettingsReportV2>last(Cloud.SETTINGS_REPORT).getSettings().getTargetSoc().getValue());
        assertEquals(2, fixture.on(Cloud.SETTINGS_REPORT).size());
        assertFalse(fixture.selfSender.isPending(ChargingSettingsReportSendTimeout.class));
    }

    @Test
    void aChangedPlugGivesADebouncedPlugReportButAChangedTypeAloneNone() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // A connected, locked plug built with its plug type set. Publishing it starts no plug
        // debounce, so the fixture treats it as unchanged.
        ChargingPlug otherType = ChargingPlugBuilder.aChargingPlug().setPlugConnectionState(ConnectionState.CONNECTED)
                .setPlugLockState(ChargingPlug.LockState.LOCKED).setFlapLockState(ChargingPlug.LockState.UNLOCKED)
                .setInfrastructureState(ChargingPlug.InfrastructureState.AVAILABLE)
                .setPosition(ChargingPlug.Position.LEFT).setPlugType(ChargingPlug.PlugType.CCS).build();
        fixture.publish(Vehicle.CHARGING_PLUG_A, otherType);
        assertFalse(fixture.selfSender.isPending(ChargingPlugDebouncingTimeout.class));

        // Disconnecting starts the debounce. Firing it publishes exactly one plug report, showing
        // the disconnected state, with no send timeout left pending.
        fixture.publish(Vehicle.CHARGING_PLUG_A, plug(ConnectionState.DISCONNECTED));
        fixture.selfSender.fire(ChargingPlugDebouncingTimeout.class);

        assertEquals(TTRBCCOChargingPlugReportV1.PlugConnectionState.PLUG_CONNECTION_STATE_DISCONNECTED,
                fixture.<TTRBCCOChargingPlugReportV1>last(Cloud.PLUG_REPORT).getPlugConnectionState());
        assertEquals(List.of(Cloud.PLUG_REPORT), fixture.topics());
        assertFalse(fixture.selfSender.isPending(ChargingPlugReportSendTimeout.class));
    }

    @Test
    void clamp15OffSendsPlugSettingsAndStateReportsAndOnAStateReport() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // Clamp 15 goes on and then off before one debounce fire, so the settled value is off.
        fixture.publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(true));
        fixture.publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(false));
        fixture.selfSender.fire(Clamp15DebouncingTimeoutEvent.class);

        // Settling off publishes plug, settings and state reports in exactly this order, with
        // clamp 15 off as the state report's reason, and leaves the last-report-sent event not
        // pending.
        assertEquals(List.of(Cloud.PLUG_REPORT, Cloud.SETTINGS_REPORT, Cloud.STATE_REPORT), fixture.topics());
        assertEquals(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CLAMP15_OFF,
                fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT).getUpdateReason());
        assertFalse(fixture.selfSender.isPending(Clamp15LastReportSentEvent.class));

        fixture.published.clear();
        // After turning clamp 15 on again and firing the last-report-sent event, only a state
        // report is published, with clamp 15 on as its reason.
        fixture.publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(true));
        fixture.selfSender.fire(Clamp15LastReportSentEvent.class);
        assertEquals(List.of(Cloud.STATE_REPORT), fixture.topics());
        assertEquals(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CLAMP15_ON,
                fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT).getUpdateReason());
    }
}
