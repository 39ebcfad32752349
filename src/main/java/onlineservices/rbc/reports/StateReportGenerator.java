/*
 * Turns one StateReportInput into a TTRBCCOChargingStateReportV4 protobuf message. generate starts
 * from a base builder holding the update reason, capture time and optional transaction id. It then
 * attaches a battery report built from the charging process information and cruising range
 * estimate, and a charging report built from the same information plus the immediate actions and
 * error code. Vehicle-side enums and short codes are translated through unmodifiable lookup maps
 * built once when the class loads. Each lookup hands ReportDefaultValueUtils.nullsafeFromMap a
 * fallback read from an empty protobuf message. Every member is static, so the only state shared
 * between calls is those read-only tables and empty messages.
 */
package onlineservices.rbc.reports;

import com.google.protobuf.Timestamp;

import common.system.mod4.util.ProtobufFactories;
import common.system.mod4.util.ReportDefaultValueUtils;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeRate;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.common.UnitSpeed;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import onlineservices.rbc.constants.ValConstants;
import onlineservices.rbc.reports.inputs.StateReportInput;

/**
 * Generates charging state reports, filling in default values for
 * missing or unmapped information.
 */
class StateReportGenerator {
    /**
     * Empty message used only as a source of field defaults: its enum getters return each field's
     * default enum value, which the charging-state lookups below pass as their fallback. Protobuf
     * messages are immutable, so one instance serves every call.
     */
    private static final TTRBCCOChargingStateReportV4.ChargingStateReport DEFAULT_CHARGING_STATE
            = TTRBCCOChargingStateReportV4.ChargingStateReport.newBuilder().build();
    /**
     * Supplies the default charge rate unit that getChargeRateUnitType passes as its fallback.
     */
    private static final TTRBCCOChargingStateReportV4.BatteryStateReport DEFAULT_BATTERY_STATE
            = TTRBCCOChargingStateReportV4.BatteryStateReport.newBuilder().build();
    /**
     * Supplies the default engine type and range unit that getEngineType and getRangeUnit pass as
     * their fallbacks for a cruising range entry.
     */
    private static final TTRBCCOChargingStateReportV4.BatteryStateReport.CruisingRange DEFAULT_CRUISING_RANGE
            = TTRBCCOChargingStateReportV4.BatteryStateReport.CruisingRange.newBuilder().build();

    // engine type mapping
    private static final Map<Short, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType> ENGINE_TYPES
            = initEngineType();
    // charge rate unit mapping
    private static final Map<UnitSpeed, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit> CHARGE_RATE_TYPES
            = initChargeRateType();
    // cruising range unit mapping
    private static final Map<Short, TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit> CRUISING_RANGE_UNIT_VAL_TO_OSAM_MAP
            = initRangeUnitsValToOsamMapping();
    // charge reason mapping
    private static final Map<ChargingProcessInformation.ProfileChargeReason, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason> CHARGE_REASONS
            = initChargeReasons();
    // charge state mapping
    private static final Map<ChargingProcessInformation.CurrentChargeState, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState> CHARGE_STATES
            = initCurrentChargeState();
    // charge type mapping
    private static final Map<ChargingProcessInformation.ChargeType, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeType> CHARGE_TYPES
            = initChargeType();
    // charge mode mapping
    private static final Map<ChargingProcessInformation.ChargeMode, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode> CHARGE_MODES
            = initChargeMode();

    // immediate action mapping
    private static final Map<ImmediateActions.StartStopCharging, TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState> IMMEDIATE_ACTION_STATES
            = initImmediateActionStates();
    // charging scenario mapping
    private static final Map<ChargingProcessInformation.ChargingScenario, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario> CHARGING_SCENARIOS
            = initChargingScenario();

    /**
     * Builds the complete report from one input. Both sub-reports read the same
     * ChargingProcessInformation, and each of them handles that value being null, as well as a
     * null cruising range, immediate actions or error code. The update reason goes straight into a
     * generated protobuf setter, and such setters throw NullPointerException on null, so the input
     * must carry one.
     */
    static TTRBCCOChargingStateReportV4 generate(StateReportInput data) {
        return baseBuilder(data.getUpdateReason(), data.getTransactionId())
                .setBatteryStateReport(batteryStateReport(data.getChargingProcessInformation(), data.getEstimatedCruisingRange()))
                .setChargingStateReport(chargingStateReport(data.getChargingProcessInformation(),
                        data.getImmediateActions(),
                        data.getErrorCode()))
                .setMessageId(data.getAckMessageId()).build();
    }

    /**
     * Builds the charging sub-report from six independent lookups, five from the charging
     * information and one from the immediate actions. Each lookup gets the matching field of
     * DEFAULT_CHARGING_STATE as its fallback, so one field not mapping does not affect the others.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport chargingStateReport(ChargingProcessInformation chargingProcessInformation,
                                                                                        ImmediateActions immediateActions,
                                                                                        ErrorCode errorCode) {
        TTRBCCOChargingStateReportV4.ChargingStateReport.Builder builder =
                TTRBCCOChargingStateReportV4.ChargingStateReport.newBuilder()
                        .setProfileChargeReason(getProfileChargeReason(chargingProcessInformation))
                        .setCurrentChargeState(getCurrentChargeState(chargingProcessInformation))
                        .setChargeType(getChargeTypeType(chargingProcessInformation))
                        .setChargeMode(getChargeModeType(chargingProcessInformation))
                        .setChargingScenario(getChargingScenario(chargingProcessInformation))
                        .setImmediateActionState(getStartStopCharging(immediateActions));

        // The error code is optional. Without it the Int32Value wrapper field stays unset, which a
        // reader can tell apart from a code of zero. The check also keeps errorCode.getId() from
        // being called on null.
        if (errorCode != null) {
            builder.setErrorCode(ProtobufFactories.createInt32ValueFromLong(errorCode.getId()));
        }
        return builder.build();
    }


    /**
     * Creates the top-level builder with the fields every report shares. The caller still has to
     * add both sub-reports and the message id before calling build.
     */
    private static TTRBCCOChargingStateReportV4.Builder baseBuilder(TTRBCCOChargingStateReportV4.UpdateReason updateReason,
                                                                    String transactionId) {
        TTRBCCOChargingStateReportV4.Builder builder = TTRBCCOChargingStateReportV4.newBuilder();
        builder.setUpdateReason(updateReason);
        // The capture time comes from ReportDefaultValueUtils.createUtcTimestamp at build time,
        // not from any field of the input. Two reports generated from the same input can therefore
        // differ in this field.
        builder.setCarCapturedTime(ReportDefaultValueUtils.createUtcTimestamp());
        // The transaction id is optional. When it is null the StringValue wrapper stays unset
        // rather than holding an empty string, so consumers can tell a missing id from an empty
        // one.
        Optional.ofNullable(transactionId)
                .ifPresent(s -> builder.setTransactionId(ProtobufFactories.createStringValue(transactionId)));
        return builder;
    }

    /**
     * Builds the battery sub-report, and either argument may be null. A null cruising range leaves
     * the cruisingRanges list empty. Null charging information leaves every other field unset or
     * at its default, and that includes the charge rate unit.
     */
    private static TTRBCCOChargingStateReportV4.BatteryStateReport batteryStateReport(
            ChargingProcessInformation chargingProcessInformation,
            EstimatedCruisingRange estimatedCruisingRange) {
        TTRBCCOChargingStateReportV4.BatteryStateReport.Builder batteryStateReportBuilder =
                TTRBCCOChargingStateReportV4.BatteryStateReport.newBuilder();
        TTRBCCOChargingStateReportV4.BatteryStateReport.CruisingRange.Builder cruisingRangeBuilder
                = TTRBCCOChargingStateReportV4.BatteryStateReport.CruisingRange.newBuilder();

        // At most one cruising range entry is ever added, taken from the single estimate passed
        // in.
        if (Objects.nonNull(estimatedCruisingRange)) {
            // The range number is wrapped as Int32Value. The engine type and unit codes go through
            // the Short-keyed tables, each with the empty CruisingRange's value as its fallback.
            cruisingRangeBuilder.setRange(ProtobufFactories.createInt32ValueFromLong(estimatedCruisingRange.getEstimatedCrusingrange()));
            cruisingRangeBuilder.setEngineType(getEngineType(estimatedCruisingRange));
            cruisingRangeBuilder.setUnit(getRangeUnit(estimatedCruisingRange));
            // Passing the builder makes protobuf build it and append the result, so the entry
            // holds the three values set just above.
            batteryStateReportBuilder.addCruisingRanges(cruisingRangeBuilder);
        }

        // Each optional measurement below is set only when its getter returns non-null, and the
        // protobuf field is left unset otherwise. Nested reads such as getValue on the threshold,
        // energy, rate or power objects happen only after that check has passed.
        if (Objects.nonNull(chargingProcessInformation)) {
            Optional.ofNullable(chargingProcessInformation.getRemainingChargeTimeComplete())
                    .ifPresent(duration -> batteryStateReportBuilder.setRemainingChargingTimeComplete(adaptDuration(duration)));

            // The bulk time is converted through adaptDuration like the complete time, and it is
            // present or absent independently of it.
            Optional.ofNullable(chargingProcessInformation.getRemainingChargeTimeBulk())
                    .ifPresent(duration -> batteryStateReportBuilder.setRemainingChargingTimeBulk(adaptDuration(duration)));

            Optional.ofNullable(chargingProcessInformation.getChargeBulkThreshold())
                    .ifPresent(chargeBulkThreshold -> batteryStateReportBuilder.setChargeBulkThreshold(ProtobufFactories.createInt32ValueFromLong(chargeBulkThreshold.getValue())));

            // The state of charge is passed as returned, with no scaling, and wrapped as
            // Int32Value.
            Optional.ofNullable(chargingProcessInformation.getCurrentSoc())
                    .ifPresent(stateOfCharge -> batteryStateReportBuilder.setSoc(ProtobufFactories.createInt32ValueFromLong(stateOfCharge)));

            // The energy value goes through longValue before it becomes a FloatValue. For a Double
            // or BigDecimal value this drops the fraction, so 12.7 becomes 12.0.
            Optional.ofNullable(chargingProcessInformation.getChargeEnergy())
                    .ifPresent(chargeEnergy -> batteryStateReportBuilder.setChargeEnergy(ProtobufFactories.createFloatValue(chargeEnergy.getValue().longValue())));

            // The rate number is copied as is. Its unit is reported separately through
            // CHARGE_RATE_TYPES when the charge rate unit is set below.
            Optional.ofNullable(chargingProcessInformation.getChargeRate())
                    .ifPresent(chargeRate -> batteryStateReportBuilder.setChargeRate(ProtobufFactories.createFloatValue(chargeRate.getValue())));

            Optional.ofNullable(chargingProcessInformation.getChargePower())
                    .ifPresent(chargePower -> batteryStateReportBuilder.setChargePower(ProtobufFactories.createFloatValue(chargePower.getValue())));

            // The target time's seconds and nanos are copied into a Timestamp, so the value is
            // read as an offset from the Unix epoch. For example, 90.5 seconds gives seconds 90
            // and nanos 500000000.
            Optional.ofNullable(chargingProcessInformation.getChargeTargetTime())
                    .ifPresent(duration -> batteryStateReportBuilder.setChargeTargetTime(Timestamp.newBuilder()
                            .setSeconds(duration.getSeconds())
                            .setNanos(duration.getNano())
                            .build()));
            // This is set whenever charging information exists, even without a charge rate. In
            // that case the lookup gets null from the getter and falls back to the empty message's
            // unit.
            batteryStateReportBuilder.setChargeRateUnit(getChargeRateUnitType(chargingProcessInformation));
        }
        return batteryStateReportBuilder.build();
    }

    /**
     * Copies a java.time.Duration into a protobuf Duration field by field, for example
     * Duration.ofMillis(1500) gives seconds 1 and nanos 500000000. It returns null for null input,
     * but both callers pass only values that Optional.ofNullable has already found present.
     */
    private static com.google.protobuf.Duration adaptDuration(Duration durationIn) {
        com.google.protobuf.Duration durationOut = null;
        if (Objects.nonNull(durationIn)) {
            durationOut = com.google.protobuf.Duration.newBuilder()
                    .setSeconds(durationIn.getSeconds())
                    .setNanos(durationIn.getNano())
                    .build();
        }
        return durationOut;
    }

    /**
     * Looks up the estimate's engine-type code in ENGINE_TYPES and falls back to the empty
     * CruisingRange's engine type.
     */
    private static TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType getEngineType(EstimatedCruisingRange estimatedCruisingRangePrimary) {
        return ReportDefaultValueUtils.nullsafeFromMap(ENGINE_TYPES, estimatedCruisingRangePrimary,
                EstimatedCruisingRange::getEngineType,
                DEFAULT_CRUISING_RANGE.getEngineType());
    }

    /**
     * Table from Short engine codes to protobuf engine types, with six entries. If two
     * ValConstants held the same number, the later put would replace the earlier entry. The
     * unmodifiable wrapper stops the shared static table from being changed after the class loads.
     */
    private static Map<Short, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType> initEngineType() {
        Map<Short, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType> map = new HashMap<>();
        map.put(ValConstants.NOT_INSTALLED, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_INVALID);
        map.put(ValConstants.PETROL_ENGINE_TYPE, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_TYPE_IS_PETROL);
        map.put(ValConstants.GAS_ENGINE_TYPE, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_TYPE_IS_GAS);
        map.put(ValConstants.ELECTRIC_ENGINE_TYPE, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_TYPE_IS_ELECTRIC);
        map.put(ValConstants.UNKNOWN, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_UNKNOWN);
        map.put(ValConstants.NOT_SUPPORTED, TTRBCCOChargingStateReportV4.BatteryStateReport.EngineType.ENGINE_TYPE_UNSUPPORTED);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up the estimate's unit code in the range-unit table and falls back to the empty
     * CruisingRange's unit.
     */
    private static TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit getRangeUnit(EstimatedCruisingRange estimatedCruisingRange) {
        return ReportDefaultValueUtils.nullsafeFromMap(CRUISING_RANGE_UNIT_VAL_TO_OSAM_MAP,
                estimatedCruisingRange,
                EstimatedCruisingRange::getUnit,
                DEFAULT_CRUISING_RANGE.getUnit());
    }

    /**
     * Table from range unit codes to protobuf range units. It has three entries: an invalid
     * marker, kilometres and miles.
     */
    private static Map<Short, TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit> initRangeUnitsValToOsamMapping() {
        Map<Short, TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit> rangeUnitsValToOsamMap = new HashMap<>();
        // The keys are Short. A lookup with an Integer of the same number would not match, since
        // Short.equals rejects Integer.
        rangeUnitsValToOsamMap.put(ValConstants.RANGE_UNIT_INVALID, TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit.RANGE_UNIT_INVALID);
        rangeUnitsValToOsamMap.put(ValConstants.RANGE_UNIT_KM, TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit.RANGE_UNIT_KM);
        rangeUnitsValToOsamMap.put(ValConstants.RANGE_UNIT_MIL, TTRBCCOChargingStateReportV4.BatteryStateReport.RangeUnit.RANGE_UNIT_MIL);
        return Collections.unmodifiableMap(rangeUnitsValToOsamMap);
    }

    /**
     * Null handling happens in two steps. nullsafeFromMap receives the charging information, and
     * the lambda returns null when getChargeRate is null rather than reading its unit. Information
     * with no charge rate therefore gets the fallback unit.
     */
    private static TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit getChargeRateUnitType(ChargingProcessInformation chargingProcessInformation) {
        return ReportDefaultValueUtils.nullsafeFromMap(
                CHARGE_RATE_TYPES, chargingProcessInformation,
                cpi -> Optional.ofNullable(cpi.getChargeRate()).map(ChargeRate::getUnitSpeed).orElse(null),
                DEFAULT_BATTERY_STATE.getChargeRateUnit());
    }

    /**
     * Four UnitSpeed values, kilometres and miles, each per minute and per hour. A value that is
     * not listed has no entry.
     */
    private static Map<UnitSpeed, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit> initChargeRateType() {
        HashMap<UnitSpeed, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit> map = new HashMap<>();
        map.put(UnitSpeed.KM_PER_MIN, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit.CHARGE_RATE_UNIT_KM_PER_MIN);
        map.put(UnitSpeed.KM_PER_HOUR, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit.CHARGE_RATE_UNIT_KM_PER_H);
        map.put(UnitSpeed.MILES_PER_MIN, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit.CHARGE_RATE_UNIT_MILES_PER_MIN);
        map.put(UnitSpeed.MILES_PER_HOUR, TTRBCCOChargingStateReportV4.BatteryStateReport.ChargeRateUnit.CHARGE_RATE_UNIT_MILES_PER_H);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up the profile charge reason in CHARGE_REASONS, using the empty ChargingStateReport's
     * reason as the fallback.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason getProfileChargeReason(ChargingProcessInformation chargingProcessInformation) {
        return ReportDefaultValueUtils.nullsafeFromMap(CHARGE_REASONS,
                chargingProcessInformation,
                ChargingProcessInformation::getProfileChargeReason,
                DEFAULT_CHARGING_STATE.getProfileChargeReason());
    }

    /**
     * Five profile charge reasons, each mapped one-to-one onto the protobuf value with the
     * PROFILE_CHARGE_REASON_ prefix.
     */
    private static Map<ChargingProcessInformation.ProfileChargeReason, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason> initChargeReasons() {
        Map<ChargingProcessInformation.ProfileChargeReason, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason> map = new HashMap<>();
        map.put(ChargingProcessInformation.ProfileChargeReason.MIN_SOC, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason.PROFILE_CHARGE_REASON_MIN_SOC);
        map.put(ChargingProcessInformation.ProfileChargeReason.MAX_SOC, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason.PROFILE_CHARGE_REASON_MAX_SOC);
        map.put(ChargingProcessInformation.ProfileChargeReason.LOW_COST, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason.PROFILE_CHARGE_REASON_LOW_COST);
        map.put(ChargingProcessInformation.ProfileChargeReason.SMART_CHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason.PROFILE_CHARGE_REASON_SMART_CHARGING);
        map.put(ChargingProcessInformation.ProfileChargeReason.OWN_CURRENT, TTRBCCOChargingStateReportV4.ChargingStateReport.ProfileChargeReason.PROFILE_CHARGE_REASON_OWN_CURRENT);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up the current charge state in CHARGE_STATES, using the empty ChargingStateReport's
     * state as the fallback.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState getCurrentChargeState(ChargingProcessInformation chargingProcessInformation) {
        return ReportDefaultValueUtils.nullsafeFromMap(CHARGE_STATES,
                chargingProcessInformation,
                ChargingProcessInformation::getCurrentChargeState,
                DEFAULT_CHARGING_STATE.getCurrentChargeState());
    }

    /**
     * Eight charge states, each mapped one-to-one onto the protobuf value with the CHARGE_STATE_
     * prefix.
     */
    private static Map<ChargingProcessInformation.CurrentChargeState, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState> initCurrentChargeState() {
        Map<ChargingProcessInformation.CurrentChargeState, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState> map = new HashMap<>();
        map.put(ChargingProcessInformation.CurrentChargeState.NOT_READY_FOR_CHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_NOT_READY_FOR_CHARGING);
        map.put(ChargingProcessInformation.CurrentChargeState.READY_FOR_CHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_READY_FOR_CHARGING);
        map.put(ChargingProcessInformation.CurrentChargeState.CHARGING_HV_BATTERY, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_CHARGING_HV_BATTERY);
        map.put(ChargingProcessInformation.CurrentChargeState.DISCHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_DISCHARGING);
        map.put(ChargingProcessInformation.CurrentChargeState.CHARGE_PURPOSE_REACHED_AND_NOT_CONSERVATION_CHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_CHARGE_PURPOSE_REACHED_AND_NOT_CONSERVATION_CHARGING);
        map.put(ChargingProcessInformation.CurrentChargeState.CHARGE_PURPOSE_REACHED_AND_CONSERVATION, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_CHARGE_PURPOSE_REACHED_AND_CONSERVATION);
        map.put(ChargingProcessInformation.CurrentChargeState.CONSERVATION_CHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_CONSERVATION_CHARGING);
        map.put(ChargingProcessInformation.CurrentChargeState.CHARGING_ERROR, TTRBCCOChargingStateReportV4.ChargingStateReport.CurrentChargeState.CHARGE_STATE_CHARGING_ERROR);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up the charge type in CHARGE_TYPES, using the empty ChargingStateReport's charge type
     * as the fallback.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeType getChargeTypeType(ChargingProcessInformation chargingProcessInformation) {
        return ReportDefaultValueUtils.nullsafeFromMap(CHARGE_TYPES,
                chargingProcessInformation,
                ChargingProcessInformation::getChargeType,
                DEFAULT_CHARGING_STATE.getChargeType());
    }

    /**
     * Only AC and DC have entries. Any other charge type value is not found in this table.
     */
    private static Map<ChargingProcessInformation.ChargeType, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeType> initChargeType() {
        Map<ChargingProcessInformation.ChargeType, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeType> map = new HashMap<>();
        map.put(ChargingProcessInformation.ChargeType.AC, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeType.CHARGE_TYPE_AC);
        map.put(ChargingProcessInformation.ChargeType.DC, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeType.CHARGE_TYPE_DC);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up the charge mode in CHARGE_MODES, using the empty ChargingStateReport's mode as the
     * fallback.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode getChargeModeType(ChargingProcessInformation chargingProcessInformation) {
        return ReportDefaultValueUtils.nullsafeFromMap(CHARGE_MODES,
                chargingProcessInformation,
                ChargingProcessInformation::getChargeMode,
                DEFAULT_CHARGING_STATE.getChargeMode());
    }

    /**
     * Four charge modes, each mapped one-to-one onto the protobuf value with the CHARGE_MODE_
     * prefix.
     */
    private static Map<ChargingProcessInformation.ChargeMode, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode> initChargeMode() {
        Map<ChargingProcessInformation.ChargeMode, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode> map = new HashMap<>();
        map.put(ChargingProcessInformation.ChargeMode.IMMEDIATELY_STOPPED, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode.CHARGE_MODE_IMMEDIATELY_STOPPED);
        map.put(ChargingProcessInformation.ChargeMode.IMMEDIATELY_DEFAULT, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode.CHARGE_MODE_IMMEDIATELY_DEFAULT);
        map.put(ChargingProcessInformation.ChargeMode.IMMEDIATELY_PROFILE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode.CHARGE_MODE_IMMEDIATELY_PROFILE);
        map.put(ChargingProcessInformation.ChargeMode.EXTENDED_PROFILE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargeMode.CHARGE_MODE_EXTENDED_PROFILE);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Looks up the charging scenario in CHARGING_SCENARIOS, using the empty ChargingStateReport's
     * scenario as the fallback.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario getChargingScenario(ChargingProcessInformation chargingProcessInformation) {
        return ReportDefaultValueUtils.nullsafeFromMap(CHARGING_SCENARIOS,
                chargingProcessInformation,
                ChargingProcessInformation::getChargingScenario,
                DEFAULT_CHARGING_STATE.getChargingScenario());
    }

    /**
     * Fifteen charging scenarios, each mapped one-to-one onto the protobuf value with the
     * CHARGING_SCENARIO_ prefix. When adding a scenario on either side, add its entry here too, or
     * the scenario will not be found in the table.
     */
    private static Map<ChargingProcessInformation.ChargingScenario, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario> initChargingScenario() {
        Map<ChargingProcessInformation.ChargingScenario, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario> map = new HashMap<>();
        map.put(ChargingProcessInformation.ChargingScenario.OFF, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_OFF);
        map.put(ChargingProcessInformation.ChargingScenario.CHARGING_TO_DEPARTURE_TIME_FINISHED, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_CHARGING_TO_DEPARTURE_TIME_FINISHED);
        map.put(ChargingProcessInformation.ChargingScenario.IMMEDIATELY_CHARGING_FINISHED, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_IMMEDIATELY_CHARGING_FINISHED);
        map.put(ChargingProcessInformation.ChargingScenario.OPTIMISED_CHARGING_FINISHED, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_OPTIMISED_CHARGING_FINISHED);
        map.put(ChargingProcessInformation.ChargingScenario.CHARGING_TO_DEPARTURE_TIME_ACTIVE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_CHARGING_TO_DEPARTURE_TIME_ACTIVE);
        map.put(ChargingProcessInformation.ChargingScenario.IMMEDIATELY_CHARGING_ACTIVE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_IMMEDIATELY_CHARGING_ACTIVE);
        map.put(ChargingProcessInformation.ChargingScenario.OPTIMISED_CHARGING_ACTIVE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_OPTIMISED_CHARGING_ACTIVE);
        map.put(ChargingProcessInformation.ChargingScenario.CHARGING_TO_DEPARTURE_TIME_WAITING, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_CHARGING_TO_DEPARTURE_TIME_WAITING);
        map.put(ChargingProcessInformation.ChargingScenario.OPTIMISED_CHARGING_WAITING, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_OPTIMISED_CHARGING_WAITING);
        map.put(ChargingProcessInformation.ChargingScenario.NO_GRID_VOLTAGE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_NO_GRID_VOLTAGE);
        map.put(ChargingProcessInformation.ChargingScenario.ERROR_LOCK, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_ERROR_LOCK);
        map.put(ChargingProcessInformation.ChargingScenario.ERROR_CHARGING_SYSTEM, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_ERROR_CHARGING_SYSTEM);
        map.put(ChargingProcessInformation.ChargingScenario.INITIALIZATION_CHARGING_COMMUNICATION, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_INITIALIZATION_CHARGING_COMMUNICATION);
        map.put(ChargingProcessInformation.ChargingScenario.IMMEDIATELY_OPTIMISED_CHARGING_ACTIVE, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_IMMEDIATELY_OPTIMISED_CHARGING_ACTIVE);
        map.put(ChargingProcessInformation.ChargingScenario.IMMEDIATELY_OPTIMISED_CHARGING_FINISHED, TTRBCCOChargingStateReportV4.ChargingStateReport.ChargingScenario.CHARGING_SCENARIO_IMMEDIATELY_OPTIMISED_CHARGING_FINISHED);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Reads the start/stop value from the immediate actions rather than from the charging
     * information. Null immediate actions are handed to nullsafeFromMap along with the empty
     * message's action state as the fallback.
     */
    private static TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState getStartStopCharging(ImmediateActions immediateActions) {
        return ReportDefaultValueUtils.nullsafeFromMap(IMMEDIATE_ACTION_STATES,
                immediateActions,
                ImmediateActions::getStartStopCharging,
                DEFAULT_CHARGING_STATE.getImmediateActionState());
    }

    /**
     * Three start/stop values. The first vehicle value covers both "none" and "stopped", and it is
     * reported as IMMEDIATE_ACTION_STATE_IMMEDIATE_ACTION_STOPPED, so the report cannot tell those
     * two cases apart.
     */
    private static Map<ImmediateActions.StartStopCharging, TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState> initImmediateActionStates() {
        Map<ImmediateActions.StartStopCharging, TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState> map = new HashMap<>();
        map.put(ImmediateActions.StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED, TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState.IMMEDIATE_ACTION_STATE_IMMEDIATE_ACTION_STOPPED);
        map.put(ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_ACTION_TIME, TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState.IMMEDIATE_ACTION_STATE_IMMEDIATE_ACTION_TIME);
        map.put(ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_CHARGING, TTRBCCOChargingStateReportV4.ChargingStateReport.ImmediateActionState.IMMEDIATE_ACTION_STATE_IMMEDIATE_CHARGING);
        return Collections.unmodifiableMap(map);
    }
}
