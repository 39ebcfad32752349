/*
 * Checks StateReportGenerator.generate, which builds a charging state report from a
 * BatteryStateData. The update reason, message id and captured time are always set, and the
 * transaction id only when present. The battery part comes from SoC, remaining charge time and
 * cruising range, and the charging part from charge state, immediate action and error code.
 * Missing inputs, and the empty record and START_IMMEDIATE_CHARGING tried here, leave both parts
 * at their schema defaults. The last test checks ErrorReportGenerator, which builds the error
 * report from the same data and an ErrorCode.
 */
package onlineservices.rbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;

import domain.backend.proto.ErrorReportV2;
import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCOChargingStateReportV4.BatteryStateReport;
import domain.backend.proto.TTRBCCOChargingStateReportV4.ChargingStateReport;
import domain.backend.proto.TTRBCCOChargingStateReportV4.UpdateReason;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;

import java.time.Duration;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.inputs.ErrorReportInput;
import onlineservices.rbc.reports.inputs.StateReportInput;

import org.junit.jupiter.api.Test;

class StateReportGeneratorTest {

    /**
     * A fixed id, so it can be compared in each report.
     */
    private static final StringValue MESSAGE_ID = StringValue.of("STATE_REPORT-1");

    /**
     * Fills slots three, four and six with process information, immediate actions and range. A
     * null action value gives no ImmediateActions at all, and the update reason is always
     * CHARGING.
     */
    private static BatteryStateData state(ChargingProcessInformation information, StartStopCharging startStopCharging, EstimatedCruisingRange range) {
        final ImmediateActions actions = startStopCharging == null ? null
                : ImmediateActionsBuilder.anImmediateActions().setStartStopCharging(startStopCharging).build();
        return new BatteryStateData(null, null, information, actions, null, range).setUpdateReason(UpdateReason.UPDATE_REASON_CHARGING);
    }

    private static TTRBCCOChargingStateReportV4 report(BatteryStateData data) {
        return StateReportGenerator.generate(StateReportInput.createFrom(data, MESSAGE_ID));
    }

    /**
     * Reports one range of 250 with the given raw engine type and unit codes and checks that it
     * appears once with that range. It then returns the entry so the caller can check how the
     * codes mapped.
     */
    private static BatteryStateReport.CruisingRange cruisingRange(int engineType, int unit) {
        final EstimatedCruisingRange range = new EstimatedCruisingRange();
        range.setEstimatedCrusingrange(250);
        range.setEngineType((short) engineType);
        range.setUnit((short) unit);
        final BatteryStateReport battery = report(state(null, null, range)).getBatteryStateReport();
        assertEquals(1, battery.getCruisingRangesCount());
        assertEquals(Int32Value.of(250), battery.getCruisingRanges(0).getRange());
        return battery.getCruisingRanges(0);
    }

    @Test
    void absentPartsGiveTheSchemaDefaults() {
        // With all inputs null, both parts equal their default instances and no transaction id is
        // set.
        final TTRBCCOChargingStateReportV4 empty = report(state(null, null, null));
        assertEquals(UpdateReason.UPDATE_REASON_CHARGING, empty.getUpdateReason());
        assertEquals(MESSAGE_ID, empty.getMessageId());
        assertTrue(empty.hasCarCapturedTime());
        assertFalse(empty.hasTransactionId());
        assertEquals(BatteryStateReport.getDefaultInstance(), empty.getBatteryStateReport());
        assertEquals(ChargingStateReport.getDefaultInstance(), empty.getChargingStateReport());

        // An empty process information and START_IMMEDIATE_CHARGING still give default parts, so
        // neither adds a field here.
        final TTRBCCOChargingStateReportV4 unmapped = report(state(ChargingProcessInformationBuilder.aChargingProcessInformation().build(),
                StartStopCharging.START_IMMEDIATE_CHARGING, null));
        assertEquals(BatteryStateReport.getDefaultInstance(), unmapped.getBatteryStateReport());
        assertEquals(ChargingStateReport.getDefaultInstance(), unmapped.getChargingStateReport());
    }

    @Test
    void presentPartsAppearWithTheErrorCodeAndTransactionId() {
        // 90250 ms becomes 90 seconds plus 250_000_000 nanos, that is 250 ms times one million.
        final ChargingProcessInformation information = ChargingProcessInformationBuilder.aChargingProcessInformation().setCurrentSoc(42L)
                .setRemainingChargeTimeComplete(Duration.ofMillis(90250))
                .setCurrentChargeState(ChargingProcessInformation.CurrentChargeState.CHARGING_HV_BATTERY).build();
        // FAILEDCLAMP15 appears as Int32Value 5 in the charging part, and
        // NONE_OR_IMMEDIATE_ACTION_STOPPED as IMMEDIATE_ACTION_STOPPED.
        final TTRBCCOChargingStateReportV4 report = report(state(information, StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED, null)
                .setErrorCode(ErrorCode.APP_RBC_FAILEDCLAMP15).setTransactionId("t-1"));

        assertEquals(StringValue.of("t-1"), report.getTransactionId());
        assertEquals(BatteryStateReport.newBuilder().setSoc(Int32Value.of(42))
                .setRemainingChargingTimeComplete(com.google.protobuf.Duration.newBuilder().setSeconds(90).setNanos(250_000_000)).build(),
                report.getBatteryStateReport());
        assertEquals(ChargingStateReport.newBuilder()
                .setCurrentChargeState(ChargingStateReport.CurrentChargeState.CHARGE_STATE_CHARGING_HV_BATTERY)
                .setImmediateActionState(ChargingStateReport.ImmediateActionState.IMMEDIATE_ACTION_STATE_IMMEDIATE_ACTION_STOPPED)
                .setErrorCode(Int32Value.of(5)).build(), report.getChargingStateReport());
    }

    @Test
    void anUnknownEngineTypeCodeIsInvalidAndEachUnitCodeMaps() {
        // Engine type code 6 maps to INVALID. With engine type 3 held fixed, unit codes 0, 1 and 2
        // give KM, MIL and INVALID.
        assertEquals(BatteryStateReport.EngineType.ENGINE_TYPE_INVALID, cruisingRange(6, 0).getEngineType());
        assertEquals(BatteryStateReport.RangeUnit.RANGE_UNIT_KM, cruisingRange(3, 0).getUnit());
        assertEquals(BatteryStateReport.RangeUnit.RANGE_UNIT_MIL, cruisingRange(3, 1).getUnit());
        assertEquals(BatteryStateReport.RangeUnit.RANGE_UNIT_INVALID, cruisingRange(3, 2).getUnit());
    }

    @Test
    void errorReportCarriesTheCodeAndTheTransactionIdOnlyWhenSet() {
        final BatteryStateData data = state(null, null, null);
        // The report carries FAILEDEXTPOWER as number 7 with the description
        // App_RBC_FailedExtPower.
        final ErrorReportV2 report = ErrorReportGenerator.generate(ErrorReportInput.createFrom(data, ErrorCode.APP_RBC_FAILEDEXTPOWER, MESSAGE_ID));
        assertEquals(7, report.getErrorNumber());
        assertEquals("App_RBC_FailedExtPower", report.getErrorDescription());
        assertEquals(MESSAGE_ID, report.getMessageId());
        assertTrue(report.hasCarCapturedTime());
        assertFalse(report.hasTransactionId());
        // setTransactionId changes data itself, so the second report, built from the same data,
        // now carries "t-1".
        assertEquals(StringValue.of("t-1"), ErrorReportGenerator.generate(
                ErrorReportInput.createFrom(data.setTransactionId("t-1"), ErrorCode.APP_RBC_FAILEDEXTPOWER, MESSAGE_ID)).getTransactionId());
    }
}
