// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class ImmediateChargingOptions {
    public enum AutoUnlockSetting { OFF, PERMANENT, ONCE }

    public enum ChargeMode { TIMER_CHARGING, IMMEDIATE_CHARGING }

    public enum MaxChargeSetting { REDUCED, MAXIMUM }

    private Long targetSoc;
    private RangeUnit targetRangeKm;
    private AutoUnlockSetting autoUnlockAc;
    private ChargeMode chargeModeSelection;
    private MaxChargeSetting maxChargeCurrentAc;

    public ImmediateChargingOptions() {
    }

    ImmediateChargingOptions(Long targetSoc, RangeUnit targetRangeKm, AutoUnlockSetting autoUnlockAc,
            ChargeMode chargeModeSelection, MaxChargeSetting maxChargeCurrentAc) {
        this.targetSoc = targetSoc;
        this.targetRangeKm = targetRangeKm;
        this.autoUnlockAc = autoUnlockAc;
        this.chargeModeSelection = chargeModeSelection;
        this.maxChargeCurrentAc = maxChargeCurrentAc;
    }

    public Long getTargetSoc() {
        return targetSoc;
    }

    public RangeUnit getTargetRangeKm() {
        return targetRangeKm;
    }

    public AutoUnlockSetting getAutoUnlockAc() {
        return autoUnlockAc;
    }

    public ChargeMode getChargeModeSelection() {
        return chargeModeSelection;
    }

    public MaxChargeSetting getMaxChargeCurrentAc() {
        return maxChargeCurrentAc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImmediateChargingOptions that = (ImmediateChargingOptions) o;
        return Objects.equals(targetSoc, that.targetSoc) && Objects.equals(targetRangeKm, that.targetRangeKm)
                && autoUnlockAc == that.autoUnlockAc && chargeModeSelection == that.chargeModeSelection
                && maxChargeCurrentAc == that.maxChargeCurrentAc;
    }

    @Override
    public int hashCode() {
        return Objects.hash(targetSoc, targetRangeKm, autoUnlockAc, chargeModeSelection, maxChargeCurrentAc);
    }

    @Override
    public String toString() {
        return "ImmediateChargingOptions{targetSoc=" + targetSoc + ", targetRangeKm=" + targetRangeKm
                + ", autoUnlockAc=" + autoUnlockAc + ", chargeModeSelection=" + chargeModeSelection
                + ", maxChargeCurrentAc=" + maxChargeCurrentAc + '}';
    }
}
