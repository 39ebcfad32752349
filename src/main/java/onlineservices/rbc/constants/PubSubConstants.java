/*
 * Fixed minimum and maximum values for charge energy, power and rate, current SoC, bulk threshold,
 * complete and bulk charge times, and target range and SoC, plus the charge states that count as
 * active battery charging. The class has no methods, so how each limit is applied is up to its
 * callers.
 */
package onlineservices.rbc.constants;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PubSubConstants {
    public static final long MINIMAL_CHARGE_ENERGY = 0L;
    public static final long MAXIMAL_CHARGE_ENERGY = 1000L;

    public static final int MINIMAL_CHARGE_POWER = 0;
    public static final int MAXIMAL_CHARGE_POWER = 500;

    public static final int MINIMAL_CHARGE_RATE = 0;
    public static final int MAXIMAL_CHARGE_RATE = 3000;

    public static final long MINIMAL_CURRENT_SOC = 0L;
    public static final long MAXIMAL_CURRENT_SOC = 100L;
    public static final long MINIMAL_CHARGING_BULK_THRESHOLD = 0L;
    public static final long MAXIMAL_CHARGING_BULK_THRESHOLD = 100L;

    public static final long MINIMAL_CHARGE_TIME_COMPLETE = 0L;
    public static final long MAXIMAL_CHARGE_TIME_COMPLETE = 3000L;
    public static final long MINIMAL_CHARGE_TIME_BULK = 0L;
    public static final long MAXIMAL_CHARGE_TIME_BULK = 3000L;

    public static final long TARGET_RANGE_KM_MINIMUM = 0L;
    public static final long TARGET_RANGE_KM_MAXIMUM = 1500L;
    /**
     * The target SoC floor is 10 while the current SoC floor above is 0, so the two ranges are not
     * interchangeable.
     */
    public static final long TARGET_SOC_MINIMUM = 10L;
    public static final long TARGET_SOC_MAXIMUM = 100L;

    /**
     * Built once from three enum values and wrapped unmodifiable, so callers can only test
     * membership; add or remove throws UnsupportedOperationException.
     */
    public static final Set<ChargingProcessInformation.CurrentChargeState> RBC_BATTERY_CHARGING_ACTIVE_STATES = Collections.unmodifiableSet(
        new HashSet<>(
            Arrays.asList(
                ChargingProcessInformation.CurrentChargeState.CHARGING_HV_BATTERY,
                ChargingProcessInformation.CurrentChargeState.CHARGE_PURPOSE_REACHED_AND_CONSERVATION,
                ChargingProcessInformation.CurrentChargeState.CHARGE_PURPOSE_REACHED_AND_NOT_CONSERVATION_CHARGING
            )
        )
    );
}
