/*
 * Builds the charging settings protobuf report from a SettingsReportInput. generate fills the
 * report envelope and delegates to generateSettings only when immediate charging options are
 * present. generateSettings copies the optional numeric targets and translates three vehicle-model
 * enums into report enums through static lookup maps. Each translation goes through
 * nullsafeFromMap, with the matching field of an empty Settings as fallback, so the setters for
 * all three enum fields are called on every settings path. DEFAULT and the maps are built once at
 * class load and are only read afterwards.
 */
package onlineservices.rbc.reports;

import static common.system.mod4.util.ProtobufFactories.createInt32ValueFromLong;
import static common.system.mod4.util.ProtobufFactories.createStringValue;
import static common.system.mod4.util.ReportDefaultValueUtils.createUtcTimestamp;
import static common.system.mod4.util.ReportDefaultValueUtils.nullsafeFromMap;

import domain.backend.proto.TTRBCCOChargingSettingsReportV2;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2.Builder;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2.Settings;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2.Settings.AutoUnlockAC;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2.Settings.ChargeModeSelection;
import domain.backend.proto.TTRBCCOChargingSettingsReportV2.Settings.MaxChargeCurrentAC;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.AutoUnlockSetting;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.ChargeMode;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions.MaxChargeSetting;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import onlineservices.rbc.reports.inputs.SettingsReportInput;

class SettingsReportGenerator {

    /**
     * Empty Settings whose getters supply the protobuf default enum value for each field, passed
     * as the fallback to every lookup below.
     */
    private static final Settings DEFAULT = Settings.newBuilder().build();

    /**
     * Only REDUCED and MAXIMUM have entries; any other value, or a null setting, is left to
     * nullsafeFromMap together with DEFAULT's value.
     */
    private static final Map<MaxChargeSetting, MaxChargeCurrentAC> MAX_CHARGING_SETTINGS
            = initMaxCurrentACType();

    private static final Map<AutoUnlockSetting, AutoUnlockAC> AUTOUNLOCK_AC_TYPES
            = initAutoUnlockACType();

    private static final Map<ChargeMode, ChargeModeSelection> CHARGE_MODE_SELECTION
            = initChargeModeSelectionType();

    /**
     * Without immediate charging options the report carries only the message id, with no
     * transaction id, settings or captured time. The message id is set on both paths.
     */
    static TTRBCCOChargingSettingsReportV2 generate(SettingsReportInput data) {

        ImmediateChargingOptions immediateChargingOptions = data.getImmediateChargingOptions();

        Builder builder = TTRBCCOChargingSettingsReportV2.newBuilder();

        if (immediateChargingOptions != null) {
            // A null transaction id leaves the field unset instead of wrapping a null.
            Optional.ofNullable(data.getTransactionId())
                .ifPresent(transactionId
                        -> builder.setTransactionId(createStringValue(transactionId))
                );
            // The captured time comes from createUtcTimestamp, which takes no input, so it is
            // stamped when the report is built rather than read from the input data.
            builder.setSettings(generateSettings(immediateChargingOptions))
                   .setCarCapturedTime(createUtcTimestamp());
        }

        builder.setMessageId(data.getAckMessageId());

        return builder.build();
    }

    private static Settings generateSettings(ImmediateChargingOptions immediateChargingOptions) {
        Settings.Builder settingsBuilder = Settings.newBuilder();
        // Target SoC and target range are optional: a null skips the setter, so the field stays
        // unset rather than carrying a value.
        Optional.ofNullable(immediateChargingOptions.getTargetSoc())
                .ifPresent(targetSoc
                        -> settingsBuilder.setTargetSoc(createInt32ValueFromLong(targetSoc))
                );
        // The range is an object, and only its getValue() number is copied into the report,
        // converted from long by createInt32ValueFromLong.
        Optional.ofNullable(immediateChargingOptions.getTargetRangeKm())
                .ifPresent(targetRange
                        -> settingsBuilder.setTargetRange(
                            createInt32ValueFromLong(targetRange.getValue())
                        )
                );
        return settingsBuilder
                .setMaxChargeCurrentAc(
                        getMaxCurrentAC(immediateChargingOptions)
                )
                .setAutoUnlockAc(
                        getAutoUnlockAC(immediateChargingOptions)
                )
                .setChargeModeSelection(
                        getChargeModeSelection(immediateChargingOptions)
                )
                .build();
    }

    /**
     * Passes the map, the options, a getter for the raw setting and DEFAULT's value to
     * nullsafeFromMap, which yields the report enum; the two helpers below follow the same pattern
     * with their own map and getter.
     */
    private static MaxChargeCurrentAC getMaxCurrentAC(ImmediateChargingOptions immediateChargingOptions) {
        return nullsafeFromMap(MAX_CHARGING_SETTINGS, immediateChargingOptions,
                ImmediateChargingOptions::getMaxChargeCurrentAc,
                DEFAULT.getMaxChargeCurrentAc()
        );
    }

    private static AutoUnlockAC getAutoUnlockAC(ImmediateChargingOptions immediateChargingOptions) {
        return nullsafeFromMap(AUTOUNLOCK_AC_TYPES, immediateChargingOptions,
                ImmediateChargingOptions::getAutoUnlockAc,
                DEFAULT.getAutoUnlockAc()
        );
    }

    private static ChargeModeSelection getChargeModeSelection(ImmediateChargingOptions immediateChargingOptions) {
        return nullsafeFromMap(CHARGE_MODE_SELECTION,
                immediateChargingOptions,
                ImmediateChargingOptions::getChargeModeSelection,
                DEFAULT.getChargeModeSelection()
        );
    }

    /**
     * Example: MaxChargeSetting.REDUCED looks up MAX_CHARGE_CURRENT_AC_REDUCED. A setting not
     * entered here has no key in the map.
     */
    private static Map<MaxChargeSetting, MaxChargeCurrentAC> initMaxCurrentACType() {
        Map<MaxChargeSetting, MaxChargeCurrentAC> map = new HashMap<>();
        map.put(MaxChargeSetting.REDUCED,
                MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_REDUCED
        );
        map.put(MaxChargeSetting.MAXIMUM,
                MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_MAXIMUM
        );
        return Collections.unmodifiableMap(map);
    }

    /**
     * Maps each of OFF, PERMANENT and ONCE one-to-one onto the report's AUTO_UNLOCK_AC constant of
     * the same name.
     */
    private static Map<AutoUnlockSetting, AutoUnlockAC> initAutoUnlockACType() {
        Map<AutoUnlockSetting, AutoUnlockAC> map = new HashMap<>();
        map.put(AutoUnlockSetting.OFF,
                Settings.AutoUnlockAC.AUTO_UNLOCK_AC_OFF
        );
        map.put(AutoUnlockSetting.PERMANENT,
                Settings.AutoUnlockAC.AUTO_UNLOCK_AC_PERMANENT
        );
        map.put(AutoUnlockSetting.ONCE,
                Settings.AutoUnlockAC.AUTO_UNLOCK_AC_ONCE
        );
        return map;
    }

    /**
     * Only TIMER_CHARGING and IMMEDIATE_CHARGING have entries; any other charge mode has no key
     * here.
     */
    private static Map<ChargeMode, ChargeModeSelection> initChargeModeSelectionType() {
        Map<ChargeMode, ChargeModeSelection> map = new HashMap<>();
        map.put(ChargeMode.TIMER_CHARGING,
                Settings.ChargeModeSelection.CHARGE_MODE_SELECTION_TIMERCHARGING
        );
        map.put(ChargeMode.IMMEDIATE_CHARGING,
                Settings.ChargeModeSelection.CHARGE_MODE_SELECTION_IMMEDIATECHARGING
        );
        return map;
    }
}
