/*
 * Range and membership checks for the parts of a received battery state. They are grouped into one
 * nested class per part, and all share a single logger and a few bound helpers. Each part's
 * top-level method rejects a null part, then runs its field checks in order with short-circuiting,
 * so it returns false at the first bad field and later fields are neither checked nor logged.
 * RbcBatteryStateFieldsApplier also calls the package-private field checks one by one to replace
 * individual bad values. Most field checks accept null as an absent optional value and fail only
 * when a present value lies outside inclusive bounds taken from PubSubConstants or ValConstants.
 */
package onlineservices.rbc;

import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeBulkThreshold;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeEnergy;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargePower;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeRate;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;

import java.time.Duration;

import onlineservices.rbc.constants.PubSubConstants;
import onlineservices.rbc.constants.ValConstants;

public class RbcValidator {

    /**
     * Shared by every nested validator. Failures are logged at debug level, except for the two
     * immediate charging option checks, which log at error level.
     */
    private static final Logger LOG = LoggerUtil.getLogger(RbcValidator.class);

    public static class ImmediateChargingOptionsValidator {

        /**
         * A null options object is invalid, but a null target range or target SOC inside it is
         * accepted.
         */
        public static boolean areImmediateChargingOptionsValid(ImmediateChargingOptions receivedChargingOptions) {
            return receivedChargingOptions != null
                && isTargetRangeValid(receivedChargingOptions.getTargetRangeKm())
                && isTargetSocValid(receivedChargingOptions.getTargetSoc());
        }

        static boolean isTargetRangeValid(final RangeUnit receivedTargetRangeKm) {
            if (receivedTargetRangeKm == null) {
                LOG.debug("TargetRangeKm came in null");
                return true;
            } else {
                // Bounds are inclusive, so a value equal to TARGET_RANGE_KM_MINIMUM or
                // TARGET_RANGE_KM_MAXIMUM passes. The bounds quoted in the log text are fixed
                // strings, separate from the constants checked here. The message prints the
                // RangeUnit through its toString, not through getValue.
                if(!isLongInRanges(receivedTargetRangeKm.getValue(), PubSubConstants.TARGET_RANGE_KM_MINIMUM, PubSubConstants.TARGET_RANGE_KM_MAXIMUM)) {
                    LOG.error("TargetRangeKm came out of range. " +
                        "Minimal value: 0 maximal value: 1500 actual value: " + receivedTargetRangeKm);
                    return false;
                }
            }
            return true;
        }

        /**
         * Same pattern as the target range: null passes, and a present value must lie within the
         * inclusive TARGET_SOC_MINIMUM to TARGET_SOC_MAXIMUM bounds.
         */
        static boolean isTargetSocValid(final Long receivedTargetSoc) {
            if (receivedTargetSoc == null) {
                LOG.debug("TargetSoc came in null");
                return true;
            } else {
                if(!isLongInRanges(receivedTargetSoc, PubSubConstants.TARGET_SOC_MINIMUM, PubSubConstants.TARGET_SOC_MAXIMUM)) {
                    LOG.error("TargetSoc value came out of range. " +
                        "Minimal value: 10 maximal value: 100 actual value: " + receivedTargetSoc);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Only tests for null; the plug's fields get no content checks anywhere in this class.
     */
    public static class ChargingPlugValidator {
        public static boolean isChargingPlugValid(final ChargingPlug receivedChargingPlug) {
            return receivedChargingPlug != null;
        }
    }

    public static class EstimatedCruisingRangeValidator {
        /**
         * Checks run in the order value, engine type, unit, and stop at the first failure, so only
         * that field is logged. A null range object is rejected without any log entry.
         */
        public static boolean isEstimatedCruisingRangeValid(final EstimatedCruisingRange receivedCruisingRange) {
            if(receivedCruisingRange == null) {
                return false;
            }

            int receivedEstimatedCruisingRangeValue = receivedCruisingRange.getEstimatedCrusingrange();
            if (!isEstimatedCruisingRangeValueValid(receivedEstimatedCruisingRangeValue)) {
                return false;
            }

            short receivedEngineType = receivedCruisingRange.getEngineType();
            if (!isEngineTypeValid(receivedEngineType)) {
                return false;
            }

            short receivedUnitType = receivedCruisingRange.getUnit();
            return isUnitTypeValid(receivedUnitType);
        }

        /**
         * The int value is compared inclusively against MINIMAL_CRUISING_RANGE_VALUE and
         * MAXIMAL_CRUISING_RANGE_VALUE. Because it is primitive, it can never be null.
         */
        static boolean isEstimatedCruisingRangeValueValid(final int receivedEstimatedCruisingRangeValue) {
            if (!isLongInRanges(receivedEstimatedCruisingRangeValue,
                ValConstants.MINIMAL_CRUISING_RANGE_VALUE, ValConstants.MAXIMAL_CRUISING_RANGE_VALUE)) {
                LOG.debug("EstimatedCruisingRange value came out of range. " +
                    "Minimal value: 0 maximal value: 2044 actual value: " + receivedEstimatedCruisingRangeValue);
                return false;
            }
            return true;
        }

        /**
         * Membership test of the boxed short against ValConstants.ENGINE_TYPES. The log prints the
         * whole expected set next to the received value.
         */
        static boolean isEngineTypeValid(final short receivedEngineType) {
            if (!ValConstants.ENGINE_TYPES.contains(receivedEngineType)) {
                LOG.debug("Received unknown engine type. Expected values: "
                    + ValConstants.ENGINE_TYPES + " actual value: " + receivedEngineType);
                return false;
            }
            return true;
        }

        /**
         * Same membership test, this time against ValConstants.UNIT_TYPES.
         */
        static boolean isUnitTypeValid(final short receivedUnitType) {
            if (!ValConstants.UNIT_TYPES.contains(receivedUnitType)) {
                LOG.debug("Received unknown unit type. Expected values: "
                    + ValConstants.UNIT_TYPES + " actual value: " + receivedUnitType);
                return false;
            }
            return true;
        }
    }

    public static class ChargingProcessInformationValidator {
        /**
         * A null charge bulk threshold makes the whole object invalid, because it is the only
         * field here whose check rejects null. The two remaining charge time checks run last, and
         * only this method uses them; the applier does not.
         */
        public static boolean isChargingProcessInformationValid(final ChargingProcessInformation receivedChargingProcessInformation) {
            return receivedChargingProcessInformation != null
                && isChargingBulkThresholdValid(receivedChargingProcessInformation.getChargeBulkThreshold())
                && isChargeEnergyValid(receivedChargingProcessInformation.getChargeEnergy())
                && isChargePowerValid(receivedChargingProcessInformation.getChargePower())
                && isChargeRateValid(receivedChargingProcessInformation.getChargeRate())
                && isCurrentSocValid(receivedChargingProcessInformation.getCurrentSoc())
                && isRemainingChargeTimeCompleteValid(receivedChargingProcessInformation.getRemainingChargeTimeComplete())
                && isRemainingChargeTimeBulkValid(receivedChargingProcessInformation.getRemainingChargeTimeBulk());
        }

        /**
         * Null passes. A present SOC must lie inside the inclusive MINIMAL_CURRENT_SOC to
         * MAXIMAL_CURRENT_SOC range.
         */
        static boolean isCurrentSocValid(final Long receivedCurrentSoc) {
            if (receivedCurrentSoc == null) {
                LOG.debug("CurrentSoc came in null");
                return true;
            } else {
                if (!isLongInRanges(receivedCurrentSoc, PubSubConstants.MINIMAL_CURRENT_SOC, PubSubConstants.MAXIMAL_CURRENT_SOC)) {
                    LOG.debug("currentSoc value came out of range. " +
                        "Minimal value: 0 maximal value: 100 actual value: " + receivedCurrentSoc);
                    return false;
                }
            }
            return true;
        }

        /**
         * The rate is compared as a double against integer bounds that widen to double, so a
         * fractional value just under the maximum passes. A NaN value would fail, since every
         * comparison with NaN is false.
         */
        static boolean isChargeRateValid(final ChargeRate receivedChargeRate) {
            if (receivedChargeRate == null) {
                LOG.debug("ChargeRate came in null");
                return true;
            } else {
                if (!isDoubleInRanges(receivedChargeRate.getValue(), PubSubConstants.MINIMAL_CHARGE_RATE, PubSubConstants.MAXIMAL_CHARGE_RATE)) {
                    LOG.debug("ChargeRate came out of range. " +
                        "Minimal value: 0 maximal value: 3000 actual value: " + receivedChargeRate);
                    return false;
                }
            }
            return true;
        }

        /**
         * Same double range check as the charge rate, this time against MINIMAL_CHARGE_POWER and
         * MAXIMAL_CHARGE_POWER.
         */
        static boolean isChargePowerValid(final ChargePower receivedChargePower) {
            if (receivedChargePower == null) {
                LOG.debug("ChargePower came in null");
                return true;
            } else {
                if (!isDoubleInRanges(receivedChargePower.getValue(), PubSubConstants.MINIMAL_CHARGE_POWER, PubSubConstants.MAXIMAL_CHARGE_POWER)) {
                    LOG.debug("ChargePower came out of range. " +
                        "Minimal value: 0 maximal value: 500 actual value: " + receivedChargePower);
                    return false;
                }
            }
            return true;
        }

        /**
         * Unlike the sibling checks, null is invalid here. As a result, the applier stores null
         * for a missing threshold and also sets the error code.
         */
        static boolean isChargingBulkThresholdValid(final ChargeBulkThreshold receivedChargingBulkThreshold) {
            if (receivedChargingBulkThreshold == null) {
                LOG.debug("ChargeBulkThreshold came in null");
                return false;
            } else {
                if (!isLongInRanges(receivedChargingBulkThreshold.getValue(),
                    PubSubConstants.MINIMAL_CHARGING_BULK_THRESHOLD, PubSubConstants.MAXIMAL_CHARGING_BULK_THRESHOLD)) {
                    LOG.debug("ChargeBulkThreshold came out of range. " +
                        "Minimal value: 0 maximal value: 100 actual value: " + receivedChargingBulkThreshold);
                    return false;
                }
            }
            return true;
        }

        /**
         * Null passes. A present energy value must lie in the inclusive MINIMAL_CHARGE_ENERGY to
         * MAXIMAL_CHARGE_ENERGY range.
         */
        static boolean isChargeEnergyValid(final ChargeEnergy receivedChargeEnergy) {
            if (receivedChargeEnergy == null) {
                LOG.debug("ChargeEnergy came in null");
                return true;
            } else {
                if (!isLongInRanges(receivedChargeEnergy.getValue(), PubSubConstants.MINIMAL_CHARGE_ENERGY, PubSubConstants.MAXIMAL_CHARGE_ENERGY)) {
                    LOG.debug("ChargeEnergy came out of range. " +
                        "Minimal value: 0 maximal value: 1000 actual value: " + receivedChargeEnergy);
                    return false;
                }
            }
            return true;
        }

        /**
         * The duration is judged in whole minutes, so any part below a minute is dropped before
         * the bound check.
         */
        static boolean isRemainingChargeTimeCompleteValid(final Duration remainingChargingTimeComplete) {
            if (remainingChargingTimeComplete == null) {
                LOG.debug("RemainingChargingTimeComplete came in null");
                return true;
            } else {
                if (!isDurationInMinutesInRanges(remainingChargingTimeComplete,
                    PubSubConstants.MINIMAL_CHARGE_TIME_COMPLETE, PubSubConstants.MAXIMAL_CHARGE_TIME_COMPLETE)) {
                    LOG.debug("RemainingChargingTimeComplete came out of range. " +
                        "Minimal value: 0 maximal value: 3000 actual value: " +
                        remainingChargingTimeComplete.toMinutes());
                    return false;
                }
            }
            return true;
        }

        /**
         * Same minute-based check, using the bulk charge time bounds.
         */
        static boolean isRemainingChargeTimeBulkValid(final Duration remainingChargingTimeBulk) {
            if (remainingChargingTimeBulk == null) {
                LOG.debug("RemainingChargingTimeBulk came in null");
                return true;
            } else {
                if (!isDurationInMinutesInRanges(remainingChargingTimeBulk,
                    PubSubConstants.MINIMAL_CHARGE_TIME_BULK, PubSubConstants.MAXIMAL_CHARGE_TIME_BULK)) {
                    LOG.debug("RemainingChargingTimeBulk came out of range. " +
                        "Minimal value: 0 maximal value: 3000 actual value: " +
                        remainingChargingTimeBulk.toMinutes());
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Only a null check; the contents of ImmediateActions are not validated.
     */
    public static class ImmediateActionsValidator {
        public static boolean isImmediateActionsValid(final ImmediateActions immediateActions) {
            return immediateActions != null;
        }
    }

    /**
     * Inclusive on both ends: with bounds 0 and 100, both 0 and 100 pass and 101 fails.
     */
    private static boolean isLongInRanges(final long val, final long minBound, final long maxBound) {
        return minBound <= val && val <= maxBound;
    }

    /**
     * Boxed variant that reports a null value as out of range instead of failing while unboxing.
     * The callers shown here already check for null first.
     */
    static boolean isLongInRanges(final Long val, final int minBound, final int maxBound) {
        return val != null && minBound <= val && val <= maxBound;
    }

    /**
     * Integer bounds widen to double for the comparison, and a NaN value fails both comparisons.
     */
    static boolean isDoubleInRanges(final double val, final int minBound, final int maxBound) {
        return minBound <= val && val <= maxBound;
    }

    /**
     * Duration.toMinutes truncates toward zero, so 90 seconds counts as 1 minute and minus 30
     * seconds counts as 0, which passes a minimum of 0. val must not be null, and every caller
     * checks that first.
     */
    static boolean isDurationInMinutesInRanges(final Duration val, final long minBound, final long maxBound) {
        return minBound <= val.toMinutes() && val.toMinutes() <= maxBound;
    }
}
