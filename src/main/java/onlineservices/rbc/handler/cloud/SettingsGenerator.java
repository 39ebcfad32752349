/*
 * Converts a charging-settings request message into ImmediateChargingOptions. It maps each enum
 * field through a fixed lookup table and copies the two optional numeric fields. A constant not
 * put into its table maps to null, and a missing target range or target SOC also becomes null, so
 * the builder receives null for those settings. The three tables are built once when the class
 * loads and are wrapped as unmodifiable.
 */
package onlineservices.rbc.handler.cloud;

import domain.backend.proto.TTRBCCTSetChargingSettingsV2;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SettingsGenerator {

    private static final Map<TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC, ImmediateChargingOptions.MaxChargeSetting> MAX_CHARGE_SETTING_MAP = createMaxChargeSettings();
    private static final Map<TTRBCCTSetChargingSettingsV2.AutoUnlockAC, ImmediateChargingOptions.AutoUnlockSetting> AUTO_UNLOCK_AC_SETTING_MAP = createAutoUnlockSettings();
    private static final Map<TTRBCCTSetChargingSettingsV2.ChargeModeSelection, ImmediateChargingOptions.ChargeMode> CHARGE_MODE_MAP = createChargeModeMapping();

    public static ImmediateChargingOptions generateImmediateChargingOptions(TTRBCCTSetChargingSettingsV2 settingsJob) {

        return ImmediateChargingOptionsBuilder.anImmediateChargingOptions()
                .setChargeModeSelection(getChargeMode(settingsJob))
                .setTargetSoc(getTargetSOC(settingsJob))
                .setMaxChargeCurrentAc(getMaxCurrentAC(settingsJob))
                .setAutoUnlockAc(getAutoUnlockAC(settingsJob))
                .setTargetRangeKm(getTargetRange(settingsJob))
                .build();
    }

    private static ImmediateChargingOptions.ChargeMode getChargeMode(TTRBCCTSetChargingSettingsV2 settingsJob) {
        // Example: CHARGE_MODE_SELECTION_IMMEDIATECHARGING gives IMMEDIATE_CHARGING, and
        // CHARGE_MODE_SELECTION_TIMERCHARGING gives TIMER_CHARGING. Any other selection gives
        // null.
        return CHARGE_MODE_MAP.get(settingsJob.getChargeModeSelection());

    }

    private static ImmediateChargingOptions.MaxChargeSetting getMaxCurrentAC(TTRBCCTSetChargingSettingsV2 settingsJob) {
        // Only the REDUCED and MAXIMUM request values are keys, so any other current setting
        // returns null.
        return MAX_CHARGE_SETTING_MAP.get(settingsJob.getMaxChargeCurrentAc());
    }

    private static ImmediateChargingOptions.AutoUnlockSetting getAutoUnlockAC(TTRBCCTSetChargingSettingsV2 settingsJob) {
        // Three request values are mapped (OFF, PERMANENT, ONCE), and any other value returns
        // null.
        return AUTO_UNLOCK_AC_SETTING_MAP.get(settingsJob.getAutoUnlockAc());
    }

    private static RangeUnit getTargetRange(TTRBCCTSetChargingSettingsV2 settingsJob) {
        // Checked first so that a missing range becomes null instead of a RangeUnit built from the
        // field's default. A present value is always tagged as kilometres, with no unit
        // conversion.
        if (settingsJob.hasTargetRange()) {
            return new RangeUnit(settingsJob.getTargetRange().getValue(), RangeUnit.LengthUnit.KM);
        }
        return null;
    }

    private static Long getTargetSOC(TTRBCCTSetChargingSettingsV2 settingsJob) {
        if (settingsJob.hasTargetSoc()) {
            // The value is cast to long, so a target SOC of 80 becomes 80L. A missing one yields
            // null, not zero.
            return (long) settingsJob.getTargetSoc().getValue();
        }
        return null;
    }

    private static Map<TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC, ImmediateChargingOptions.MaxChargeSetting> createMaxChargeSettings() {
        Map<TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC, ImmediateChargingOptions.MaxChargeSetting> map = new HashMap<>();
        map.put(TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_REDUCED,
                ImmediateChargingOptions.MaxChargeSetting.REDUCED);
        map.put(TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_MAXIMUM,
                ImmediateChargingOptions.MaxChargeSetting.MAXIMUM);
        // Wrapped as unmodifiable so the shared static table cannot be changed after class
        // initialization. The same holds for the other two factories below.
        return Collections.unmodifiableMap(map);
    }

    private static Map<TTRBCCTSetChargingSettingsV2.AutoUnlockAC, ImmediateChargingOptions.AutoUnlockSetting> createAutoUnlockSettings() {
        Map<TTRBCCTSetChargingSettingsV2.AutoUnlockAC, ImmediateChargingOptions.AutoUnlockSetting> map = new HashMap<>();
        map.put(TTRBCCTSetChargingSettingsV2.AutoUnlockAC.AUTO_UNLOCK_AC_OFF,
                ImmediateChargingOptions.AutoUnlockSetting.OFF);
        map.put(TTRBCCTSetChargingSettingsV2.AutoUnlockAC.AUTO_UNLOCK_AC_PERMANENT,
                ImmediateChargingOptions.AutoUnlockSetting.PERMANENT);
        map.put(TTRBCCTSetChargingSettingsV2.AutoUnlockAC.AUTO_UNLOCK_AC_ONCE,
                ImmediateChargingOptions.AutoUnlockSetting.ONCE);
        return Collections.unmodifiableMap(map);
    }

    private static Map<TTRBCCTSetChargingSettingsV2.ChargeModeSelection, ImmediateChargingOptions.ChargeMode> createChargeModeMapping() {
        Map<TTRBCCTSetChargingSettingsV2.ChargeModeSelection, ImmediateChargingOptions.ChargeMode> map = new HashMap<>();
        map.put(TTRBCCTSetChargingSettingsV2.ChargeModeSelection.CHARGE_MODE_SELECTION_TIMERCHARGING,
                ImmediateChargingOptions.ChargeMode.TIMER_CHARGING);
        map.put(TTRBCCTSetChargingSettingsV2.ChargeModeSelection.CHARGE_MODE_SELECTION_IMMEDIATECHARGING,
                ImmediateChargingOptions.ChargeMode.IMMEDIATE_CHARGING);
        return Collections.unmodifiableMap(map);
    }

}
