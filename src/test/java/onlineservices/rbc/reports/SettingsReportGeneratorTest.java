/*
 * Checks SettingsReportGenerator.generate, which turns the charging options stored in a
 * BatteryStateData into a cloud settings report. Each present option becomes its Settings field,
 * and each null one stays unset rather than INVALID. The transaction id is copied only when set,
 * and the message id passed to SettingsReportInput.createFrom appears as given. With null options,
 * the report carries nothing but the message id.
 */
package onlineservices.rbc.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;

import domain.backend.proto.TTRBCCOChargingSettingsReportV2;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2.Settings;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.AutoUnlockSetting;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.ChargeMode;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.MaxChargeSetting;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.inputs.SettingsReportInput;

import org.junit.jupiter.api.Test;

class SettingsReportGeneratorTest {

    /**
     * A fixed id, so the report's message id can be compared directly.
     */
    private static final StringValue MESSAGE_ID = StringValue.of("SETTINGS_REPORT-1");

    /**
     * The options fill the second constructor slot, and setTransactionId returns the same data,
     * which lets it be chained.
     */
    private static TTRBCCOChargingSettingsReportV2 report(ImmediateChargingOptions options, String transactionId) {
        final BatteryStateData data = new BatteryStateData(null, options, null, null, null, null).setTransactionId(transactionId);
        return SettingsReportGenerator.generate(SettingsReportInput.createFrom(data, MESSAGE_ID));
    }

    private static ImmediateChargingOptions options(Long targetSoc, RangeUnit targetRange, MaxChargeSetting maxCurrent,
                                                    AutoUnlockSetting autoUnlock, ChargeMode chargeMode) {
        return ImmediateChargingOptionsBuilder.anImmediateChargingOptions().setTargetSoc(targetSoc).setTargetRangeKm(targetRange)
                .setMaxChargeCurrentAc(maxCurrent).setAutoUnlockAc(autoUnlock).setChargeModeSelection(chargeMode).build();
    }

    @Test
    void optionsAreMappedAndAbsentOnesLeftUnset() {
        // Full case: 80 and 250 become Int32Value wrappers, each enum becomes its Settings
        // counterpart, and the transaction id and captured time are set.
        final TTRBCCOChargingSettingsReportV2 full = report(options(80L, new RangeUnit(250, RangeUnit.LengthUnit.KM),
                MaxChargeSetting.REDUCED, AutoUnlockSetting.OFF, ChargeMode.TIMER_CHARGING), "t-1");
        assertEquals(Settings.newBuilder().setTargetSoc(Int32Value.of(80)).setTargetRange(Int32Value.of(250))
                .setMaxChargeCurrentAc(Settings.MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_REDUCED)
                .setAutoUnlockAc(Settings.AutoUnlockAC.AUTO_UNLOCK_AC_OFF)
                .setChargeModeSelection(Settings.ChargeModeSelection.CHARGE_MODE_SELECTION_TIMERCHARGING).build(), full.getSettings());
        assertEquals(StringValue.of("t-1"), full.getTransactionId());
        assertEquals(MESSAGE_ID, full.getMessageId());
        assertTrue(full.hasCarCapturedTime());

        // A null transaction id gives no transaction id field at all, not an empty one.
        final TTRBCCOChargingSettingsReportV2 partial = report(options(null, null,
                MaxChargeSetting.MAXIMUM, AutoUnlockSetting.PERMANENT, ChargeMode.IMMEDIATE_CHARGING), null);
        assertEquals(Settings.newBuilder().setMaxChargeCurrentAc(Settings.MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_MAXIMUM)
                .setAutoUnlockAc(Settings.AutoUnlockAC.AUTO_UNLOCK_AC_PERMANENT)
                .setChargeModeSelection(Settings.ChargeModeSelection.CHARGE_MODE_SELECTION_IMMEDIATECHARGING).build(), partial.getSettings());
        assertFalse(partial.hasTransactionId());

        // Only the auto-unlock setting is given, so Settings holds that field alone.
        assertEquals(Settings.newBuilder().setAutoUnlockAc(Settings.AutoUnlockAC.AUTO_UNLOCK_AC_ONCE).build(),
                report(options(null, null, null, AutoUnlockSetting.ONCE, null), null).getSettings());
    }

    @Test
    void nullOptionsGiveOnlyTheMessageId() {
        // With null options, even the transaction id "t-1" and the captured time are left out.
        assertEquals(TTRBCCOChargingSettingsReportV2.newBuilder().setMessageId(MESSAGE_ID).build(), report(null, "t-1"));
    }
}
