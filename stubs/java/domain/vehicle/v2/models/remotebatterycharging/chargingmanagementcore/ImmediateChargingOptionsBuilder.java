// Stand-in for the vehicle data model: a builder written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

public class ImmediateChargingOptionsBuilder {
    private Long targetSoc;
    private RangeUnit targetRangeKm;
    private ImmediateChargingOptions.AutoUnlockSetting autoUnlockAc;
    private ImmediateChargingOptions.ChargeMode chargeModeSelection;
    private ImmediateChargingOptions.MaxChargeSetting maxChargeCurrentAc;

    public static ImmediateChargingOptionsBuilder anImmediateChargingOptions() {
        return new ImmediateChargingOptionsBuilder();
    }

    public ImmediateChargingOptionsBuilder setTargetSoc(Long targetSoc) {
        this.targetSoc = targetSoc;
        return this;
    }

    public ImmediateChargingOptionsBuilder setTargetRangeKm(RangeUnit targetRangeKm) {
        this.targetRangeKm = targetRangeKm;
        return this;
    }

    public ImmediateChargingOptionsBuilder setAutoUnlockAc(ImmediateChargingOptions.AutoUnlockSetting autoUnlockAc) {
        this.autoUnlockAc = autoUnlockAc;
        return this;
    }

    public ImmediateChargingOptionsBuilder setChargeModeSelection(ImmediateChargingOptions.ChargeMode chargeModeSelection) {
        this.chargeModeSelection = chargeModeSelection;
        return this;
    }

    public ImmediateChargingOptionsBuilder setMaxChargeCurrentAc(ImmediateChargingOptions.MaxChargeSetting maxChargeCurrentAc) {
        this.maxChargeCurrentAc = maxChargeCurrentAc;
        return this;
    }

    public ImmediateChargingOptions build() {
        return new ImmediateChargingOptions(targetSoc, targetRangeKm, autoUnlockAc, chargeModeSelection, maxChargeCurrentAc);
    }
}
