/*
 * Checks the bounds that the validators in RbcValidator enforce for each vehicle value. Numeric
 * fields go through assertBounds, which expects both ends of a range to pass and the next value
 * past either end to fail. For doubles, that next value is the adjacent representable double, from
 * Math.nextDown and nextUp. Each case changes one field of an otherwise valid value, so a failure
 * points at that field's bound.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcValidator.ChargingProcessInformationValidator.isChargingProcessInformationValid;
import static onlineservices.rbc.RbcValidator.EstimatedCruisingRangeValidator.isEstimatedCruisingRangeValid;
import static onlineservices.rbc.RbcValidator.ImmediateChargingOptionsValidator.areImmediateChargingOptionsValid;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeBulkThreshold;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeEnergy;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargePower;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeRate;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlugBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;
import domain.vehicle.v2.models.remotebatterycharging.common.UnitSpeed;

import java.time.Duration;
import java.util.function.DoublePredicate;
import java.util.function.LongPredicate;
import java.util.function.UnaryOperator;

import onlineservices.rbc.RbcValidator.ChargingPlugValidator;
import onlineservices.rbc.RbcValidator.ImmediateActionsValidator;

import org.junit.jupiter.api.Test;

class RbcValidatorTest {

    /** Both bounds pass, one step past either fails. */
    private static void assertBounds(LongPredicate valid, long min, long max) {
        // For a range of 10 to 100, for example, this expects 10 and 100 to pass and 9 and 101 to
        // fail.
        assertTrue(valid.test(min), "at " + min);
        assertTrue(valid.test(max), "at " + max);
        assertFalse(valid.test(min - 1), "at " + (min - 1));
        assertFalse(valid.test(max + 1), "at " + (max + 1));
    }

    private static void assertBounds(DoublePredicate valid, double min, double max) {
        assertTrue(valid.test(min), "at " + min);
        assertTrue(valid.test(max), "at " + max);
        // Math.nextDown of 0.0 is the smallest negative double, so a minimum of 0 has to be
        // inclusive with nothing below it allowed.
        assertFalse(valid.test(Math.nextDown(min)), "below " + min);
        assertFalse(valid.test(Math.nextUp(max)), "above " + max);
    }

    /**
     * Starts from information whose only field is a bulk threshold of 80, the one field the
     * validator requires.
     */
    private static boolean informationValid(UnaryOperator<ChargingProcessInformationBuilder> change) {
        return isChargingProcessInformationValid(change.apply(ChargingProcessInformationBuilder.aChargingProcessInformation()
                .setChargeBulkThreshold(new ChargeBulkThreshold(80L))).build());
    }

    private static boolean rangeValid(int value, int engineType, int unit) {
        final EstimatedCruisingRange range = new EstimatedCruisingRange();
        range.setEstimatedCrusingrange(value);
        range.setEngineType((short) engineType);
        range.setUnit((short) unit);
        return isEstimatedCruisingRangeValid(range);
    }

    @Test
    void immediateChargingOptionsChecksTargetRangeAndTargetSoc() {
        // Null is invalid, but options with no field set pass, so target SOC and target range are
        // checked only when present.
        assertFalse(areImmediateChargingOptionsValid(null));
        assertTrue(areImmediateChargingOptionsValid(ImmediateChargingOptionsBuilder.anImmediateChargingOptions().build()));
        // Target range runs from 0 to 1500 km with SOC held at 80. Target SOC runs from 10 to 100
        // with the range held at 300 km, so each bound is tested on its own.
        assertBounds((long km) -> areImmediateChargingOptionsValid(ImmediateChargingOptionsBuilder.anImmediateChargingOptions()
                .setTargetSoc(80L).setTargetRangeKm(new RangeUnit(km, RangeUnit.LengthUnit.KM)).build()), 0, 1500);
        assertBounds((long soc) -> areImmediateChargingOptionsValid(ImmediateChargingOptionsBuilder.anImmediateChargingOptions()
                .setTargetRangeKm(new RangeUnit(300, RangeUnit.LengthUnit.KM)).setTargetSoc(soc).build()), 10, 100);
    }

    @Test
    void estimatedCruisingRangeChecksValueEngineTypeAndUnit() {
        assertFalse(isEstimatedCruisingRangeValid(null));
        // Range value runs from 0 to 2044, engine type from 0 to 5 and unit from -1 to 1. In each
        // case the other two fields are held at valid values.
        assertBounds((long value) -> rangeValid((int) value, 3, 0), 0, 2044);
        assertBounds((long engineType) -> rangeValid(250, (int) engineType, 0), 0, 5);
        assertBounds((long unit) -> rangeValid(250, 3, (int) unit), -1, 1);
    }

    @Test
    void chargingProcessInformationChecksEachFieldAndNeedsABulkThreshold() {
        assertFalse(isChargingProcessInformationValid(null));
        // Only the bulk threshold is required. Every other field may be missing.
        assertTrue(informationValid(b -> b), "only the bulk threshold set");
        assertFalse(informationValid(b -> b.setChargeBulkThreshold(null)));
        // Bulk threshold and SOC run from 0 to 100, charge energy from 0 to 1000, power from 0 to
        // 500, rate from 0 to 3000, and both remaining times from 0 to 3000 minutes.
        assertBounds((long value) -> informationValid(b -> b.setChargeBulkThreshold(new ChargeBulkThreshold(value))), 0, 100);
        assertBounds((long value) -> informationValid(b -> b.setChargeEnergy(new ChargeEnergy(value))), 0, 1000);
        // Power and rate are doubles, so their bounds are tested with the adjacent doubles instead
        // of plus or minus one.
        assertBounds((double value) -> informationValid(b -> b.setChargePower(new ChargePower(value))), 0, 500);
        assertBounds((double value) -> informationValid(b -> b.setChargeRate(new ChargeRate(value, UnitSpeed.KM_PER_HOUR))), 0, 3000);
        assertBounds((long soc) -> informationValid(b -> b.setCurrentSoc(soc)), 0, 100);
        assertBounds((long minutes) -> informationValid(b -> b.setRemainingChargeTimeComplete(Duration.ofMinutes(minutes))), 0, 3000);
        assertBounds((long minutes) -> informationValid(b -> b.setRemainingChargeTimeBulk(Duration.ofMinutes(minutes))), 0, 3000);
    }

    @Test
    void plugAndImmediateActionsAreValidUnlessNull() {
        // For plug and immediate actions only null fails. An empty built value passes.
        assertFalse(ChargingPlugValidator.isChargingPlugValid(null));
        assertTrue(ChargingPlugValidator.isChargingPlugValid(ChargingPlugBuilder.aChargingPlug().build()));
        assertFalse(ImmediateActionsValidator.isImmediateActionsValid(null));
        assertTrue(ImmediateActionsValidator.isImmediateActionsValid(ImmediateActionsBuilder.anImmediateActions().build()));
    }
}
