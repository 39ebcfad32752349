/*
 * Rebuilds each part of a received battery state and stores the rebuilt copy in a
 * BatteryStateData. Each public apply method copies one part field by field. Fields that have a
 * check in RbcValidator go through prepareValidValueAndSetErrorCode, which keeps a passing value
 * and otherwise substitutes a fallback and sets ErrorCode.APP_RBC_FAILEDUNKNOWN on the same
 * BatteryStateData. A bad field never stops the rest of the part from being stored; the failure
 * shows only in the error code. The apply methods are independent of each other, but each one
 * dereferences its received object, so callers must pass non-null input.
 */
package onlineservices.rbc;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlugBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;

import java.util.function.Function;

import onlineservices.rbc.RbcValidator.ChargingProcessInformationValidator;
import onlineservices.rbc.RbcValidator.EstimatedCruisingRangeValidator;
import onlineservices.rbc.RbcValidator.ImmediateChargingOptionsValidator;
import onlineservices.rbc.constants.ValConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ErrorCode;

/** In this class childs of RbcBatteryState are
 * recalculated and added to batteryStateData*/
public final class RbcBatteryStateFieldsApplier {

    /**
     * Stores a rebuilt ImmediateActions with no field checks. After copying with from,
     * startStopCharging is set explicitly from the received object, so nothing here can set the
     * error code.
     */
    public static void applyImmediateActions(
        final ImmediateActions receivedImmediateActions, final BatteryStateData batteryStateData
    ) {
        ImmediateActionsBuilder newImmediateActionsBuilder = ImmediateActionsBuilder.from(receivedImmediateActions);
        newImmediateActionsBuilder.setStartStopCharging(receivedImmediateActions.getStartStopCharging());
        batteryStateData.setImmediateActions(newImmediateActionsBuilder.build());
    }

    /**
     * Only the bulk threshold, energy, power, rate and current SOC are validated. The target time
     * and both remaining charge times are copied as received, even though RbcValidator has range
     * checks for the remaining times.
     */
    public static void applyChargingProcessInformation(
        final ChargingProcessInformation receivedChargingProcessInformation, final BatteryStateData batteryStateData
    ) {
        ChargingProcessInformationBuilder newChargingProcessInfoBuilder =
            ChargingProcessInformationBuilder.from(receivedChargingProcessInformation);
        // A null bulk threshold fails its check, so it is stored as null and also sets the error
        // code. The other validated fields here treat null as valid and simply keep it.
        newChargingProcessInfoBuilder.setChargeBulkThreshold(prepareValidValueAndSetErrorCode(
            ChargingProcessInformationValidator::isChargingBulkThresholdValid,
            receivedChargingProcessInformation.getChargeBulkThreshold(),
            batteryStateData
        ));
        newChargingProcessInfoBuilder.setChargeEnergy(prepareValidValueAndSetErrorCode(
            ChargingProcessInformationValidator::isChargeEnergyValid,
            receivedChargingProcessInformation.getChargeEnergy(),
            batteryStateData
        ));
        newChargingProcessInfoBuilder.setChargePower(prepareValidValueAndSetErrorCode(
            ChargingProcessInformationValidator::isChargePowerValid,
            receivedChargingProcessInformation.getChargePower(),
            batteryStateData
        ));
        newChargingProcessInfoBuilder.setChargeRate(prepareValidValueAndSetErrorCode(
            ChargingProcessInformationValidator::isChargeRateValid,
            receivedChargingProcessInformation.getChargeRate(),
            batteryStateData
        ));
        newChargingProcessInfoBuilder.setChargeTargetTime(receivedChargingProcessInformation.getChargeTargetTime());
        // For example, a current SOC above PubSubConstants.MAXIMAL_CURRENT_SOC fails its check. It
        // is stored as null and sets the error code, while the fields set before and after it are
        // still copied.
        newChargingProcessInfoBuilder.setCurrentSoc(prepareValidValueAndSetErrorCode(
            ChargingProcessInformationValidator::isCurrentSocValid,
            receivedChargingProcessInformation.getCurrentSoc(),
            batteryStateData
        ));
        newChargingProcessInfoBuilder.setRemainingChargeTimeBulk(
            receivedChargingProcessInformation.getRemainingChargeTimeBulk());
        newChargingProcessInfoBuilder.setRemainingChargeTimeComplete(
            receivedChargingProcessInformation.getRemainingChargeTimeComplete()
        );
        batteryStateData.setChargingProcessInformation(newChargingProcessInfoBuilder.build());
    }

    /**
     * This method builds the object with its constructor rather than a builder. Each invalid field
     * gets a non-null fallback instead of null, because the range value, engine type and unit are
     * read as primitive int and short values.
     */
    public static void applyEstimatedCruisingRange(
        final EstimatedCruisingRange receivedEstimatedCruisingRange, final BatteryStateData batteryStateData
    ) {
        EstimatedCruisingRange newEstimatedCruisingRange = new EstimatedCruisingRange();

        int receivedEstimatedCruisingRangeValue = receivedEstimatedCruisingRange.getEstimatedCrusingrange();
        // An out-of-range cruising range value is replaced by 0, and the error code is set.
        newEstimatedCruisingRange.setEstimatedCrusingrange(prepareValidValueAndSetErrorCode(
            EstimatedCruisingRangeValidator::isEstimatedCruisingRangeValueValid,
            receivedEstimatedCruisingRangeValue,
            0,
            batteryStateData
        ));

        short receivedEngineType = receivedEstimatedCruisingRange.getEngineType();
        // An engine type that is not in ValConstants.ENGINE_TYPES is replaced by
        // ValConstants.NOT_SUPPORTED.
        newEstimatedCruisingRange.setEngineType(prepareValidValueAndSetErrorCode(
            EstimatedCruisingRangeValidator::isEngineTypeValid,
            receivedEngineType,
            ValConstants.NOT_SUPPORTED,
            batteryStateData
        ));

        short receivedUnitType = receivedEstimatedCruisingRange.getUnit();
        // A unit that is not in ValConstants.UNIT_TYPES is replaced by
        // ValConstants.RANGE_UNIT_INVALID.
        newEstimatedCruisingRange.setUnit(prepareValidValueAndSetErrorCode(
            EstimatedCruisingRangeValidator::isUnitTypeValid,
            receivedUnitType,
            ValConstants.RANGE_UNIT_INVALID,
            batteryStateData
        ));

        // State has no check and is copied exactly as received.
        newEstimatedCruisingRange.setState(receivedEstimatedCruisingRange.getState());
        batteryStateData.setEstimatedCruisingRange(newEstimatedCruisingRange);
    }

    /**
     * Copies all six plug fields unchanged; note that getType feeds setPlugType.
     * ChargingPlugValidator only tests the plug for null, so this method never sets the error
     * code.
     */
    public static void applyChargingPlug(final ChargingPlug receivedChargingPlug, final BatteryStateData batteryStateData) {
        ChargingPlugBuilder newChargingPlugBuilder = ChargingPlugBuilder.aChargingPlug();
        newChargingPlugBuilder.setPosition(receivedChargingPlug.getPosition());
        newChargingPlugBuilder.setPlugLockState(receivedChargingPlug.getPlugLockState());
        newChargingPlugBuilder.setFlapLockState(receivedChargingPlug.getFlapLockState());
        newChargingPlugBuilder.setPlugConnectionState(receivedChargingPlug.getPlugConnectionState());
        newChargingPlugBuilder.setInfrastructureState(receivedChargingPlug.getInfrastructureState());
        newChargingPlugBuilder.setPlugType(receivedChargingPlug.getType());
        batteryStateData.setChargingPlug(newChargingPlugBuilder.build());
    }

    /**
     * Auto unlock, charge mode and maximum AC current are copied without checks. Target range and
     * target SOC go through their validators: null passes, and an out-of-range value is stored as
     * null.
     */
    public static void applyImmediateChargingOptions(
        final ImmediateChargingOptions receivedChargingOptions, final BatteryStateData batteryStateData
    ) {
        ImmediateChargingOptionsBuilder newImmediateChargingOptionsBuilder =
            ImmediateChargingOptionsBuilder.anImmediateChargingOptions();
        newImmediateChargingOptionsBuilder.setAutoUnlockAc(receivedChargingOptions.getAutoUnlockAc());
        newImmediateChargingOptionsBuilder.setChargeModeSelection(receivedChargingOptions.getChargeModeSelection());
        newImmediateChargingOptionsBuilder.setMaxChargeCurrentAc(receivedChargingOptions.getMaxChargeCurrentAc());
        newImmediateChargingOptionsBuilder.setTargetRangeKm(prepareValidValueAndSetErrorCode(
            ImmediateChargingOptionsValidator::isTargetRangeValid,
            receivedChargingOptions.getTargetRangeKm(),
            batteryStateData
        ));
        newImmediateChargingOptionsBuilder.setTargetSoc(prepareValidValueAndSetErrorCode(
            ImmediateChargingOptionsValidator::isTargetSocValid,
            receivedChargingOptions.getTargetSoc(),
            batteryStateData
        ));
        batteryStateData.setImmediateChargingOptions(newImmediateChargingOptionsBuilder.build());
    }

    /**
     * Variant that falls back to null, used for object-typed fields where null is what gets stored
     * for an invalid input.
     */
    private static <T> T prepareValidValueAndSetErrorCode(
        Function<T, Boolean> validationCondition, T input, BatteryStateData batteryStateData) {
        return prepareValidValueAndSetErrorCode(validationCondition, input, null, batteryStateData);
    }

    /**
     * Returns input when validationCondition accepts it; otherwise it sets the error code and
     * returns respectiveErrorValue. Example: given isEngineTypeValid and an engine type missing
     * from ENGINE_TYPES, it returns ValConstants.NOT_SUPPORTED.
     */
    private static <T> T prepareValidValueAndSetErrorCode(
        Function<T, Boolean> validationCondition, T input, T respectiveErrorValue, BatteryStateData batteryStateData
    ) {
        if(validationCondition.apply(input)) {
            return input;
        }
        // Every failing field writes the same error code, and this code never clears it. After
        // several failures, batteryStateData simply holds APP_RBC_FAILEDUNKNOWN, and a later
        // passing field does not reset it.
        batteryStateData.setErrorCode(ErrorCode.APP_RBC_FAILEDUNKNOWN);
        return respectiveErrorValue;
    }
}
