// Stand-in for the vehicle data model: a builder written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.time.Duration;

public class ChargingProcessInformationBuilder {
    private ChargeBulkThreshold chargeBulkThreshold;
    private ChargeEnergy chargeEnergy;
    private ChargePower chargePower;
    private ChargeRate chargeRate;
    private Duration chargeTargetTime;
    private Duration chargeTargetTimeOffset;
    private Long currentSoc;
    private Duration remainingChargeTimeBulk;
    private Duration remainingChargeTimeComplete;
    private ChargingProcessInformation.ChargeMode chargeMode;
    private ChargingProcessInformation.CurrentChargeState currentChargeState;
    private ChargingProcessInformation.ChargeType chargeType;
    private ChargingProcessInformation.ProfileChargeReason profileChargeReason;
    private ChargingProcessInformation.ChargingScenario chargingScenario;

    public static ChargingProcessInformationBuilder aChargingProcessInformation() {
        return new ChargingProcessInformationBuilder();
    }

    public static ChargingProcessInformationBuilder from(ChargingProcessInformation info) {
        return aChargingProcessInformation()
                .setChargeBulkThreshold(info.getChargeBulkThreshold())
                .setChargeEnergy(info.getChargeEnergy())
                .setChargePower(info.getChargePower())
                .setChargeRate(info.getChargeRate())
                .setChargeTargetTime(info.getChargeTargetTime())
                .setChargeTargetTimeOffset(info.getChargeTargetTimeOffset())
                .setCurrentSoc(info.getCurrentSoc())
                .setRemainingChargeTimeBulk(info.getRemainingChargeTimeBulk())
                .setRemainingChargeTimeComplete(info.getRemainingChargeTimeComplete())
                .setChargeMode(info.getChargeMode())
                .setCurrentChargeState(info.getCurrentChargeState())
                .setChargeType(info.getChargeType())
                .setProfileChargeReason(info.getProfileChargeReason())
                .setChargingScenario(info.getChargingScenario());
    }

    public ChargingProcessInformationBuilder setChargeBulkThreshold(ChargeBulkThreshold chargeBulkThreshold) {
        this.chargeBulkThreshold = chargeBulkThreshold;
        return this;
    }

    public ChargingProcessInformationBuilder setChargeEnergy(ChargeEnergy chargeEnergy) {
        this.chargeEnergy = chargeEnergy;
        return this;
    }

    public ChargingProcessInformationBuilder setChargePower(ChargePower chargePower) {
        this.chargePower = chargePower;
        return this;
    }

    public ChargingProcessInformationBuilder setChargeRate(ChargeRate chargeRate) {
        this.chargeRate = chargeRate;
        return this;
    }

    public ChargingProcessInformationBuilder setChargeTargetTime(Duration chargeTargetTime) {
        this.chargeTargetTime = chargeTargetTime;
        return this;
    }

    public ChargingProcessInformationBuilder setChargeTargetTimeOffset(Duration chargeTargetTimeOffset) {
        this.chargeTargetTimeOffset = chargeTargetTimeOffset;
        return this;
    }

    public ChargingProcessInformationBuilder setCurrentSoc(Long currentSoc) {
        this.currentSoc = currentSoc;
        return this;
    }

    public ChargingProcessInformationBuilder setRemainingChargeTimeBulk(Duration remainingChargeTimeBulk) {
        this.remainingChargeTimeBulk = remainingChargeTimeBulk;
        return this;
    }

    public ChargingProcessInformationBuilder setRemainingChargeTimeComplete(Duration remainingChargeTimeComplete) {
        this.remainingChargeTimeComplete = remainingChargeTimeComplete;
        return this;
    }

    public ChargingProcessInformationBuilder setChargeMode(ChargingProcessInformation.ChargeMode chargeMode) {
        this.chargeMode = chargeMode;
        return this;
    }

    public ChargingProcessInformationBuilder setCurrentChargeState(ChargingProcessInformation.CurrentChargeState currentChargeState) {
        this.currentChargeState = currentChargeState;
        return this;
    }

    public ChargingProcessInformationBuilder setChargeType(ChargingProcessInformation.ChargeType chargeType) {
        this.chargeType = chargeType;
        return this;
    }

    public ChargingProcessInformationBuilder setProfileChargeReason(ChargingProcessInformation.ProfileChargeReason profileChargeReason) {
        this.profileChargeReason = profileChargeReason;
        return this;
    }

    public ChargingProcessInformationBuilder setChargingScenario(ChargingProcessInformation.ChargingScenario chargingScenario) {
        this.chargingScenario = chargingScenario;
        return this;
    }

    public ChargingProcessInformation build() {
        return new ChargingProcessInformation(chargeBulkThreshold, chargeEnergy, chargePower, chargeRate,
                chargeTargetTime, chargeTargetTimeOffset, currentSoc, remainingChargeTimeBulk,
                remainingChargeTimeComplete, chargeMode, currentChargeState, chargeType, profileChargeReason,
                chargingScenario);
    }
}
