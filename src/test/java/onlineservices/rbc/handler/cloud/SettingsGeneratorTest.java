/*
 * Checks SettingsGenerator.generateImmediateChargingOptions, which turns a cloud set-settings job
 * into vehicle ImmediateChargingOptions one field at a time. The optional target SoC and range
 * wrappers become null when unset and keep their value, zero included, when set. The range is
 * given in kilometres as a RangeUnit. Each enum is mapped on its own, and an INVALID value becomes
 * null without affecting the others.
 */
package onlineservices.rbc.handler.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.protobuf.Int32Value;

import domain.backend.proto.TTRBCCTSetChargingSettingsV2;
import domain.backend.proto.TTRBCCTSetChargingSettingsV2.AutoUnlockAC;
import domain.backend.proto.TTRBCCTSetChargingSettingsV2.ChargeModeSelection;
import domain.backend.proto.TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.AutoUnlockSetting;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.ChargeMode;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.MaxChargeSetting;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;

import org.junit.jupiter.api.Test;

class SettingsGeneratorTest {

    /**
     * Builds the expected options, where a null argument stands for a field the conversion leaves
     * unset.
     */
    private static ImmediateChargingOptions options(Long targetSoc, RangeUnit targetRange, MaxChargeSetting maxCurrent,
                                                    AutoUnlockSetting autoUnlock, ChargeMode chargeMode) {
        return ImmediateChargingOptionsBuilder.anImmediateChargingOptions().setTargetSoc(targetSoc).setTargetRangeKm(targetRange)
                .setMaxChargeCurrentAc(maxCurrent).setAutoUnlockAc(autoUnlock).setChargeModeSelection(chargeMode).build();
    }

    /**
     * Sets the three enums every case needs; each test adds the optional targets itself.
     */
    private static TTRBCCTSetChargingSettingsV2.Builder job(MaxChargeCurrentAC maxCurrent, AutoUnlockAC autoUnlock, ChargeModeSelection chargeMode) {
        return TTRBCCTSetChargingSettingsV2.newBuilder().setMaxChargeCurrentAc(maxCurrent).setAutoUnlockAc(autoUnlock).setChargeModeSelection(chargeMode);
    }

    @Test
    void eachFieldIsConvertedOnItsOwn() {
        // Example: 80 becomes 80L, 250 becomes RangeUnit(250, KM), and REDUCED, OFF and
        // TIMERCHARGING map to their vehicle counterparts.
        assertEquals(options(80L, new RangeUnit(250, RangeUnit.LengthUnit.KM), MaxChargeSetting.REDUCED, AutoUnlockSetting.OFF, ChargeMode.TIMER_CHARGING),
                SettingsGenerator.generateImmediateChargingOptions(job(MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_REDUCED,
                        AutoUnlockAC.AUTO_UNLOCK_AC_OFF, ChargeModeSelection.CHARGE_MODE_SELECTION_TIMERCHARGING)
                        .setTargetSoc(Int32Value.of(80)).setTargetRange(Int32Value.of(250)).build()));
        // Without target wrappers, targetSoc and targetRange stay null while the enums still map.
        assertEquals(options(null, null, MaxChargeSetting.MAXIMUM, AutoUnlockSetting.PERMANENT, ChargeMode.IMMEDIATE_CHARGING),
                SettingsGenerator.generateImmediateChargingOptions(job(MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_MAXIMUM,
                        AutoUnlockAC.AUTO_UNLOCK_AC_PERMANENT, ChargeModeSelection.CHARGE_MODE_SELECTION_IMMEDIATECHARGING).build()));
    }

    @Test
    void unmappedEnumsGiveNullAndPresentZerosStay() {
        // Both INVALID enums give null while ONCE still maps, and zeros that are set give 0L and a
        // 0 km range rather than null.
        assertEquals(options(0L, new RangeUnit(0, RangeUnit.LengthUnit.KM), null, AutoUnlockSetting.ONCE, null),
                SettingsGenerator.generateImmediateChargingOptions(job(MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_INVALID,
                        AutoUnlockAC.AUTO_UNLOCK_AC_ONCE, ChargeModeSelection.CHARGE_MODE_SELECTION_INVALID)
                        .setTargetSoc(Int32Value.of(0)).setTargetRange(Int32Value.of(0)).build()));
    }
}
