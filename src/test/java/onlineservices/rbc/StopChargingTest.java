/*
 * Drives the stop-charging job from end to end through RbcFixture. A cloud STOP_CHARGING job is
 * either rejected at once with an error report, or it becomes one STOP_CHARGING request on
 * Vehicle.UPDATE_IMMEDIATE_ACTIONS. The vehicle's answers on IMMEDIATE_ACTIONS and
 * CHARGING_PROCESS_INFORMATION, followed by a StopChargingWaitEvent or StopChargingVehicleTimeout
 * fired through the self sender, decide whether a state report or an error report goes to the
 * cloud. Each test checks its outcome on the recorded topics, and all but the first rejection case
 * also check that no job is left current.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.actions;
import static onlineservices.rbc.RbcFixture.information;
import static onlineservices.rbc.RbcFixture.options;
import static onlineservices.rbc.RbcFixture.plug;
import static onlineservices.rbc.RbcFixture.range;
import static onlineservices.rbc.StartChargingTest.charging;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.backend.proto.ErrorReportV2;
import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTStopChargingV2;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug.ConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;

import java.io.File;
import java.util.List;

import onlineservices.rbc.event.StopChargingVehicleTimeout;
import onlineservices.rbc.event.StopChargingWaitEvent;
import onlineservices.rbc.reports.ErrorCode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;

class StopChargingTest {

    /**
     * JUnit gives each test a fresh directory, and every fixture gets it as its preferences
     * location, so nothing written by one test is read by another.
     */
    @TempDir
    File preferences;

    /**
     * Only the transaction id is set, and the tests find it again in the reports, for example
     * "s-2" in the error report of the rejected second job.
     */
    private static TTRBCCTStopChargingV2 stopJob(String transactionId) {
        return TTRBCCTStopChargingV2.newBuilder().setTransactionId(transactionId).build();
    }

    /**
     * Starts from a vehicle with a connected plug, options(80L), range 250 and an
     * immediate-charging action, plus the given process information, which decides whether a stop
     * is allowed.
     */
    private RbcFixture vehicle(ChargingProcessInformation information) {
        RbcFixture fixture = new RbcFixture(preferences).initialize(plug(ConnectionState.CONNECTED), options(80L), range(250),
                information, actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING));
        // Drops what initialization published, so that checks such as one update request or an
        // empty topic see only the messages the test itself caused.
        fixture.published.clear();
        return fixture;
    }

    /**
     * Reads the newest error report on the stop-job topic, so when there are several reports only
     * the last one's number is checked.
     */
    private static int errorNumber(RbcFixture fixture) {
        return fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_STOP_CHARGING_JOB).getErrorNumber();
    }

    @Test
    void anAcceptedStopIsReportedAndASecondStopIsRejectedAfterIt() {
        // charging(50L) gives a charge state in which the stop is accepted.
        RbcFixture fixture = vehicle(charging(50L));

        fixture.publish(Cloud.STOP_CHARGING, stopJob("s-1"));
        // The second job arrives while s-1 is still current and before the vehicle has answered,
        // so it is rejected instead of sending a second request.
        fixture.publish(Cloud.STOP_CHARGING, stopJob("s-2"));
        assertEquals(List.of(actions(StartStopCharging.STOP_CHARGING)), fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS));
        // NONE_OR_IMMEDIATE_ACTION_STOPPED together with READY_FOR_CHARGING is the pair that ends
        // in a successful stop once the wait event has fired.
        fixture.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));
        fixture.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.READY_FOR_CHARGING, 50L));
        fixture.selfSender.fire(StopChargingWaitEvent.class);

        // The state report is taken from the recorded list and cast, because on() does not return
        // this type.
        TTRBCCOChargingStateReportV4 stateReport = fixture.on(Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB).stream()
                .map(TTRBCCOChargingStateReportV4.class::cast).findFirst().orElseThrow();
        assertEquals("s-1", stateReport.getTransactionId().getValue());
        assertEquals(TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode.CHARGE_MODE_IMMEDIATELY_STOPPED,
                stateReport.getChargingStateReport().getChargeMode());
        // The last error report belongs to s-2, so this checks the rejection of the second job,
        // not a failure of s-1.
        assertEquals(ErrorCode.APP_RBC_FAILEDREJECTED.getId(), errorNumber(fixture));
        assertEquals("s-2", fixture.<ErrorReportV2>last(Cloud.ERROR_REPORT_FOR_STOP_CHARGING_JOB).getTransactionId().getValue());
        // There is still only one request after the whole flow, so neither the rejected job nor
        // the answers caused another.
        assertEquals(1, fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS).size());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void aStopIsRejectedWhenTheChargeStateDoesNotAllowIt() {
        // READY_FOR_CHARGING leaves nothing to stop, so the job is rejected at once, with no
        // request to the vehicle and no job kept.
        RbcFixture fixture = vehicle(information(CurrentChargeState.READY_FOR_CHARGING, 50L));

        fixture.publish(Cloud.STOP_CHARGING, stopJob("s-1"));

        assertEquals(ErrorCode.APP_RBC_FAILEDREJECTED.getId(), errorNumber(fixture));
        assertTrue(fixture.on(Vehicle.UPDATE_IMMEDIATE_ACTIONS).isEmpty());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void aRejectedOrInvalidAnswerIsReported() {
        // Each faulty answer gets its own fixture, so the last error report in each belongs to
        // that answer.
        RbcFixture rejected = vehicle(charging(50L));
        rejected.publish(Cloud.STOP_CHARGING, stopJob("s-1"));
        // The vehicle still reports immediate charging instead of a stopped action, and after the
        // wait this is reported as FAILEDSYNCHERROR.
        rejected.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING));
        rejected.selfSender.fire(StopChargingWaitEvent.class);
        assertEquals(ErrorCode.APP_RBC_FAILEDSYNCHERROR.getId(), errorNumber(rejected));

        RbcFixture invalid = vehicle(charging(50L));
        invalid.publish(Cloud.STOP_CHARGING, stopJob("s-2"));
        invalid.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));
        // The action is correct, but the process information is a valid record with only its
        // charge bulk threshold cleared, and this gives FAILEDUNKNOWN.
        invalid.publish(Vehicle.CHARGING_PROCESS_INFORMATION, ChargingProcessInformationBuilder
                .from(information(CurrentChargeState.READY_FOR_CHARGING, 50L)).setChargeBulkThreshold(null).build());
        invalid.selfSender.fire(StopChargingWaitEvent.class);
        assertEquals(ErrorCode.APP_RBC_FAILEDUNKNOWN.getId(), errorNumber(invalid));
        assertTrue(invalid.rbc.getStateData().currentJob().isEmpty());
    }

    @Test
    void aVehicleTimeoutEndsTheJob() {
        RbcFixture fixture = vehicle(charging(50L));
        fixture.publish(Cloud.STOP_CHARGING, stopJob("s-1"));

        // With no vehicle answer at all, the timeout event ends the job.
        fixture.selfSender.fire(StopChargingVehicleTimeout.class);

        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(), errorNumber(fixture));
        // The timeout code goes out twice: as the error report's number and as the error code
        // inside the state report.
        assertEquals(ErrorCode.APP_RBC_FAILEDTIMEOUT.getId(), fixture.<TTRBCCOChargingStateReportV4>last(Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB)
                .getChargingStateReport().getErrorCode().getValue());
        assertTrue(fixture.rbc.getStateData().currentJob().isEmpty());
    }
}
