/*
 * Tests the start charging job. Clamp 15, plug, charge type, charge state and job mode decide
 * whether a start request is refused outright, sent to the vehicle, or held until new charging
 * process information arrives. Once a request is sent, the vehicle's immediate actions and
 * charging information decide between an accepted state report and an error report. Further cases
 * cover a vehicle timeout with a buffered second job, and republishing a refused vehicle request
 * only while its job is current. They also cover vehicle notifications during a job. Tests either
 * use an initialized fixture or build a vehicle in a chosen state with the vehicle helper.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.actions;
import static onlineservices.rbc.RbcFixture.clamp15;
import static onlineservices.rbc.RbcFixture.information;
import static onlineservices.rbc.RbcFixture.options;
import static onlineservices.rbc.RbcFixture.plug;
import static onlineservices.rbc.RbcFixture.range;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.Duration;

import domain.backend.proto.ErrorReportV2;
import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTStartChargingV3;
import domain.backend.proto.TTRBCCTStartChargingV3.ImmediateActionMode;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug.ConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.ChargeMode;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.ChargeType;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.io.File;
import java.util.List;
import java.util.Set;

import onlineservices.rbc.event.ChargingProcessInformationForStartChargingTimeout;
import onlineservices.rbc.event.PublishRetryWaitEvent;
import onlineservices.rbc.event.StartChargingWaitEvent;
import onlineservices.rbc.event.VehicleTimeout;
import onlineservices.rbc.reports.ErrorCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;

class StartChargingTest {

    @TempDir
    File preferences;

    /**
     * A start job in immediate charging mode with only a transaction id set; tests switch the mode
     * through toBuilder when they need another one.
     */
    static TTRBCCTStartChargingV3 startJob(String transactionId) {
        return TTRBCCTStartChargingV3.newBuilder().setTransactionId(transactionId)
                .setImmediateActionMode(ImmediateActionMode.IMMEDIATE_ACTION_MODE_IMMEDIATE_CHARGING).build();
    }

    /**
     * Information for an HV battery that is charging at the given state of charge, with charge
     * mode set to immediately default. The success paths use it as the vehicle's charging answer.
     */
    static ChargingProcessInformation charging(long soc) {
        return ChargingProcessInformationBuilder.from(information(CurrentChargeState.CHARGING_HV_BATTERY, soc))
                .setChargeMode(ChargeMode.IMMEDIATELY_DEFAULT).build();
    }

    /**
     * Clamp 15 is published before initialize, so the fixture starts with the chosen clamp, plug
     * and charging information. It also gets fixed options of 80, a range of 250 and stopped
     * immediate actions. Clearing published afterwards leaves only what the job itself causes.
     */
    private RbcFixture vehicle(boolean clamp15On, ConnectionState plugState, ChargingProcessInformation information) {
        RbcFixture fixture = new RbcFixture(preferences);
        fixture.publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(clamp15On));
        fixture.initialize(plug(plugState), options(80L), range(250), information, actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));
        fixture.published.clear();
        return fixture;
    }

    /**
     * Expects an outright refusal: an error report with the expected code and the job's
     * transaction id, and a job state report with reason other. Nothing is sent on the immediate
     * actions topic, and no current job remains.
     */
    private static void assertRefused(RbcFixture fixture, TTRBCCTStartChargingV3 job, ErrorCode expected) {
        fixture.publish(Cloud.START_CHARGING, job);
        ErrorReportV2 errorReport = fixture.last(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB);
        assertEquals(expected.getId(), errorReport.getErrorNumber());
        assertEquals(job.getTransactionId(), errorReport.getTransactionId().getValue());
        TTRBCCOChargingStateReportV4 stateReport = fixture.last(Cloud.STATE_REPORT_FOR_START_CHARGING_JOB);
        assertEquals(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER, stateReport.getUpdateReason());
        assertFalse(fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS).iterator().hasNext());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void anAcceptedStartIsReportedWithReasonCharging() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();

        fixture.publish(Cloud.START_CHARGING, startJob("t-1"));
        assertEquals(List.of(actions(StartStopCharging.START_IMMEDIATE_CHARGING)), fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS));
        fixture.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING));
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, charging(43L));
        fixture.selfSender.fire(StartChargingWaitEvent.class);

        TTRBCCOChargingStateReportV4 stateReport = fixture.last(Cloud.STATE_REPORT_FOR_START_CHARGING_JOB);
        assertEquals(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CHARGING, stateReport.getUpdateReason());
        assertEquals("t-1", stateReport.getTransactionId().getValue());
        assertEquals(43, stateReport.getBatteryStateReport().getSoc().getValue());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void preconditionsAreCheckedInOrder() {
        // The cases are ordered so each returned code shows which check wins: a charge already
        // running with clamp off and plug connected is rejected.
        assertRefused(vehicle(false, ConnectionState.CONNECTED, charging(50L)), startJob("ongoing"), ErrorCode.APP_RBC_FAILEDREJECTED);
        // Time mode with a duration of 599 seconds, on a vehicle ready for charging, is rejected
        // too.
        assertRefused(vehicle(false, ConnectionState.CONNECTED, information(CurrentChargeState.READY_FOR_CHARGING, 50L)),
                startJob("time").toBuilder().setImmediateActionMode(ImmediateActionMode.IMMEDIATE_ACTION_MODE_TIME)
                        .setImmediateActionTimeValue(Duration.newBuilder().setSeconds(599)).build(),
                ErrorCode.APP_RBC_FAILEDREJECTED);
        // Clamp 15 on with the plug also disconnected gives the clamp error, so clamp 15 is
        // checked before the plug.
        assertRefused(vehicle(true, ConnectionState.DISCONNECTED, information(CurrentChargeState.READY_FOR_CHARGING, 50L)),
                startJob("clamp"), ErrorCode.APP_RBC_FAILEDCLAMP15);
        ChargingProcessInformation directCurrent = ChargingProcessInformationBuilder
                .from(information(CurrentChargeState.READY_FOR_CHARGING, 50L)).setChargeType(ChargeType.DC).build();
        // With DC charge type, a disconnected plug still gives the plug error. Once the plug is
        // connected, DC alone gives the unknown failure.
        assertRefused(vehicle(false, ConnectionState.DISCONNECTED, directCurrent), startJob("plug"), ErrorCode.APP_RBC_FAILEDCHARGEPLUG);
        assertRefused(vehicle(false, ConnectionState.CONNECTED, directCurrent), startJob("dc"), ErrorCode.APP_RBC_FAILEDUNKNOWN);
    }

    @Test
    void withoutExternalPowerTheJobWaitsForNewChargingInformation() {
        // When the vehicle is not ready for charging, the job publishes nothing at first and
        // waits. If the charging-information timeout fires, the job fails with the external power
        // error.
        RbcFixture refused = vehicle(false, ConnectionState.CONNECTED, information(CurrentChargeState.NOT_READY_FOR_CHARGING, 50L));
        refused.publish(Cloud.START_CHARGING, startJob("t-1"));
        assertTrue(refused.published.isEmpty());
        refused.selfSender.fire(ChargingProcessInformationForStartChargingTimeout.class);
        assertEquals(ErrorCode.APP_RBC_FAILEDEXTPOWER.getId(), refused.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB).getErrorNumber());

        // If ready-for-charging information arrives first, exactly the immediate actions request
        // is published and the wait timeout is no longer pending.
        RbcFixture requested = vehicle(false, ConnectionState.CONNECTED, information(CurrentChargeState.NOT_READY_FOR_CHARGING, 50L));
        requested.publish(Cloud.START_CHARGING, startJob("t-2"));
        requested.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 50L));
        assertEquals(List.of(Vehicle.UPDATE_IMMEDIATE_ACTIONS), requested.topics());
        assertFalse(requested.selfSender.isPending(ChargingProcessInformationForStartChargingTimeout.class));
    }

    @Test
    void aRejectedOrInvalidAnswerIsReported() {
        // The vehicle answers with stopped actions and ready-but-not-charging information. After
        // the wait event, the job fails with a synchronisation error, which also appears as the
        // error code of the job's state report.
        RbcFixture rejected = new RbcFixture(preferences).initialized();
        rejected.publish(Cloud.START_CHARGING, startJob("t-1"));
        rejected.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));
        rejected.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 42L));
        rejected.selfSender.fire(StartChargingWaitEvent.class);
        assertEquals(ErrorCode.APP_RBC_FAILEDSYNCHERROR.getId(), rejected.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB).getErrorNumber());
        assertEquals(ErrorCode.APP_RBC_FAILEDSYNCHERROR.getId(),
                rejected.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT_FOR_START_CHARGING_JOB).getChargingStateReport().getErrorCode().getValue());

        RbcFixture invalid = new RbcFixture(preferences).initialized();
        invalid.publish(Cloud.START_CHARGING, startJob("t-2"));
        // Here the wait event fires before any answer. The charging information that follows has
        // its charge bulk threshold set to null, and the job ends with the unknown failure and no
        // current job.
        invalid.selfSender.fire(StartChargingWaitEvent.class);
        invalid.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING));
        invalid.publish(Vehicle.CHARGING_PROCESS_INFORMATION, ChargingProcessInformationBuilder.from(charging(43L)).setChargeBulkThreshold(null).build());
        assertEquals(ErrorCode.APP_RBC_FAILEDUNKNOWN.getId(), invalid.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB).getErrorNumber());
        assertTrue(invalid.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void aVehicleTimeoutEndsTheJobAndTheBufferedJobRunsNext() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // The second job is buffered while the first runs, so only one immediate actions request
        // reaches the vehicle.
        fixture.publish(Cloud.START_CHARGING, startJob("t-1"));
        fixture.publish(Cloud.START_CHARGING, startJob("t-2"));
        assertEquals(1, fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS).size());
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 45L));

        // The timeout ends t-1 with the timeout code, and the buffered t-2 starts at once. It
        // sends a second request and becomes the current transaction.
        fixture.selfSender.fire(VehicleTimeout.class);

        // More than one error report can sit on this topic, so the report for t-1 is picked by
        // transaction id.
        ErrorReportV2 timeout = fixture.on(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB).stream().map(ErrorReportV2.class::cast)
                .filter(report -> report.getTransactionId().getValue().equals("t-1")).findFirst().orElseThrow();
        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(), timeout.getErrorNumber());
        assertEquals(2, fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS).size());
        assertEquals("t-2", fixture.rbc.getStateData().getTransactionId());

        // t-2 then succeeds: charging actions, all pending start wait events and charging
        // information at 46 give an accepted state report with reason charging and state of charge
        // 46.
        fixture.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING));
        fixture.selfSender.fireAll(StartChargingWaitEvent.class);
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, charging(46L));
        TTRBCCOChargingStateReportV4 accepted = fixture.last(Cloud.STATE_REPORT_FOR_START_CHARGING_JOB);
        assertEquals(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CHARGING, accepted.getUpdateReason());
        assertEquals(46, accepted.getBatteryStateReport().getSoc().getValue());
        // Once that job has ended, a later vehicle timeout publishes nothing.
        fixture.published.clear();
        fixture.selfSender.fire(VehicleTimeout.class);
        assertTrue(fixture.published.isEmpty());
    }

    @Test
    void aRefusedRequestIsPublishedAgainWhileItsJobIsCurrent() {
        // The fixture is built with the immediate actions topic passed in, and the topic is
        // brought online only after the job has published its request.
        RbcFixture fixture = new RbcFixture(preferences, Vehicle.UPDATE_IMMEDIATE_ACTIONS).initialized();
        fixture.publish(Cloud.START_CHARGING, startJob("t-1"));
        fixture.online(Vehicle.UPDATE_IMMEDIATE_ACTIONS);

        // Firing the retry wait event then publishes the start request once, and no further retry
        // stays pending.
        fixture.selfSender.fire(PublishRetryWaitEvent.class);
        assertEquals(List.of(actions(StartStopCharging.START_IMMEDIATE_CHARGING)), fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS));
        assertFalse(fixture.selfSender.isPending(PublishRetryWaitEvent.class));

        RbcFixture ended = new RbcFixture(preferences, Vehicle.UPDATE_IMMEDIATE_ACTIONS).initialized();
        ended.publish(Cloud.START_CHARGING, startJob("t-2"));
        // Here the vehicle timeout ends the job before the topic comes online, so the same retry
        // publishes nothing.
        ended.selfSender.fire(VehicleTimeout.class);
        ended.online(Vehicle.UPDATE_IMMEDIATE_ACTIONS);
        ended.selfSender.fire(PublishRetryWaitEvent.class);
        assertTrue(ended.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS).isEmpty());
    }

    @Test
    void aNotificationDuringTheJobIsReportedAndAnAbortedStartEndsIt() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        fixture.publish(Cloud.START_CHARGING, startJob("t-1"));

        // A failed-charge-plug notification without additional information gives the plug error
        // report but leaves the start job running.
        fixture.publish(Vehicle.NOTIFICATIONS, new Notifications(Set.of(new Notification(Notification.Value.FAILED_CHARGE_PLUG, null))));
        assertEquals(ErrorCode.APP_RBC_FAILEDCHARGEPLUG.getId(), fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB).getErrorNumber());
        assertTrue(fixture.rbc.getStateData().isProcessingStartChargingJob());

        // A supply-voltage failure marked as an aborted start gives the external power error and
        // ends the job.
        fixture.publish(Vehicle.NOTIFICATIONS, new Notifications(Set.of(
                new Notification(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, Notification.AdditionalInformation.ABORTED_START))));
        assertEquals(ErrorCode.APP_RBC_FAILEDEXTPOWER.getId(), fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB).getErrorNumber());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }
}
