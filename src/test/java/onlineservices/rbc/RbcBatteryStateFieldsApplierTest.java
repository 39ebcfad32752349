/*
 * Checks that the applier stores vehicle values in battery state data with each invalid field
 * dropped or replaced, and sets an error code whenever it had to change something. Each case goes
 * through assertApplied, which applies a received value to fresh state data. It then compares the
 * stored value with an expected one, and the error code with the expected code, which is null when
 * nothing was bad. The expected values pin down the fallback that each field gets.
 */
package onlineservices.rbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeBulkThreshold;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeEnergy;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargePower;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeRate;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;
import domain.vehicle.v2.models.remotebatterycharging.common.UnitSpeed;

import java.time.Duration;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ErrorCode;

import org.junit.jupiter.api.Test;

class RbcBatteryStateFieldsApplierTest {

    /**
     * Every field that RbcValidatorTest bounds is set here to a value inside those bounds. For
     * example, bulk threshold 80, energy 12, power 11.5, rate 40, SOC 42, and remaining times of
     * 90 and 120 minutes all pass. Cases derive their variants from this value with the builder.
     */
    private static final ChargingProcessInformation INFORMATION = ChargingProcessInformationBuilder.aChargingProcessInformation()
            .setChargeBulkThreshold(new ChargeBulkThreshold(80L)).setChargeEnergy(new ChargeEnergy(12L))
            .setChargePower(new ChargePower(11.5)).setChargeRate(new ChargeRate(40.0, UnitSpeed.KM_PER_HOUR))
            .setCurrentSoc(42L).setChargeTargetTime(Duration.ofHours(7))
            .setRemainingChargeTimeBulk(Duration.ofMinutes(90)).setRemainingChargeTimeComplete(Duration.ofMinutes(120))
            .setChargeMode(ChargingProcessInformation.ChargeMode.IMMEDIATELY_DEFAULT).build();

    /** Applies received to empty state data and checks what is stored and the error code. */
    private static <T> void assertApplied(BiConsumer<T, BatteryStateData> apply, Function<BatteryStateData, T> stored,
                                          T received, T expected, ErrorCode errorCode) {
        // A new instance is built for every call, so no stored value or error code carries over
        // from another case.
        final BatteryStateData data = new BatteryStateData(null, null, null, null, null, null);
        apply.accept(received, data);
        assertEquals(expected, stored.apply(data));
        assertEquals(errorCode, data.getErrorCode());
    }

    /**
     * Received and expected are built from separate copies of INFORMATION, each changed by its
     * operator, so a case states only the fields it touches.
     */
    private static void assertInformation(UnaryOperator<ChargingProcessInformationBuilder> received,
                                          UnaryOperator<ChargingProcessInformationBuilder> expected, ErrorCode errorCode) {
        assertApplied(RbcBatteryStateFieldsApplier::applyChargingProcessInformation, BatteryStateData::getChargingProcessInformation,
                received.apply(ChargingProcessInformationBuilder.from(INFORMATION)).build(),
                expected.apply(ChargingProcessInformationBuilder.from(INFORMATION)).build(), errorCode);
    }

    private static void assertOptions(ImmediateChargingOptions received, ImmediateChargingOptions expected, ErrorCode errorCode) {
        assertApplied(RbcBatteryStateFieldsApplier::applyImmediateChargingOptions, BatteryStateData::getImmediateChargingOptions,
                received, expected, errorCode);
    }

    /**
     * The other options are fixed, so a case can check that they come through unchanged while only
     * target SOC or target range is dropped.
     */
    private static ImmediateChargingOptions options(Long targetSoc, RangeUnit targetRange) {
        return ImmediateChargingOptionsBuilder.anImmediateChargingOptions().setTargetSoc(targetSoc).setTargetRangeKm(targetRange)
                .setAutoUnlockAc(ImmediateChargingOptions.AutoUnlockSetting.ONCE)
                .setChargeModeSelection(ImmediateChargingOptions.ChargeMode.TIMER_CHARGING)
                .setMaxChargeCurrentAc(ImmediateChargingOptions.MaxChargeSetting.REDUCED).build();
    }

    private static void assertRange(EstimatedCruisingRange received, EstimatedCruisingRange expected, ErrorCode errorCode) {
        assertApplied(RbcBatteryStateFieldsApplier::applyEstimatedCruisingRange, BatteryStateData::getEstimatedCruisingRange,
                received, expected, errorCode);
    }

    /**
     * State is fixed at 2 in both received and expected, so only value, engine type and unit vary
     * between cases.
     */
    private static EstimatedCruisingRange range(int value, int engineType, int unit) {
        final EstimatedCruisingRange range = new EstimatedCruisingRange();
        range.setEstimatedCrusingrange(value);
        range.setEngineType((short) engineType);
        range.setUnit((short) unit);
        range.setState((short) 2);
        return range;
    }

    @Test
    void chargingProcessInformationKeepsGoodFieldsAndDropsABadOne() {
        final ErrorCode failed = ErrorCode.APP_RBC_FAILEDUNKNOWN;
        // Unchanged information is stored as it is, with no error. Without a bulk threshold it is
        // still stored, with the threshold left out, and failed unknown is set.
        assertInformation(b -> b, b -> b, null);
        assertInformation(b -> b.setChargeBulkThreshold(null), b -> b.setChargeBulkThreshold(null), failed);
    }

    @Test
    void immediateChargingOptionsKeepGoodFieldsAndDropABadTargetRangeOrSoc() {
        final RangeUnit range = new RangeUnit(300, RangeUnit.LengthUnit.KM);
        assertOptions(options(80L, range), options(80L, range), null);
        // Both target fields null counts as valid and is stored unchanged with no error.
        assertOptions(options(null, null), options(null, null), null);
        // A target range of 1501 km, one over the bound of 1500, is dropped while SOC 80 stays.
        assertOptions(options(80L, new RangeUnit(1501, RangeUnit.LengthUnit.KM)), options(80L, null), ErrorCode.APP_RBC_FAILEDUNKNOWN);
        // A target SOC of 9, one under the bound of 10, is dropped while the 300 km range stays.
        assertOptions(options(9L, range), options(null, range), ErrorCode.APP_RBC_FAILEDUNKNOWN);
    }

    @Test
    void estimatedCruisingRangeReplacesEachBadFieldWithItsFallback() {
        // 2044 is the largest valid range value and is kept, while 2045 is replaced by 0 with
        // failed unknown.
        assertRange(range(2044, 3, 1), range(2044, 3, 1), null);
        assertRange(range(2045, 3, 1), range(0, 3, 1), ErrorCode.APP_RBC_FAILEDUNKNOWN);
        // Engine type 6, one past the largest valid 5, is replaced by 5.
        assertRange(range(250, 6, 1), range(250, 5, 1), ErrorCode.APP_RBC_FAILEDUNKNOWN);
        // Unit 2, one past the largest valid 1, is replaced by -1. Each replacement sets failed
        // unknown.
        assertRange(range(250, 3, 2), range(250, 3, -1), ErrorCode.APP_RBC_FAILEDUNKNOWN);
    }
}
