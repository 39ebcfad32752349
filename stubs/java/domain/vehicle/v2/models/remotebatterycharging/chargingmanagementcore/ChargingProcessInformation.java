// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.time.Duration;
import java.util.Objects;

public class ChargingProcessInformation {
    public enum ChargeMode { IMMEDIATELY_STOPPED, IMMEDIATELY_DEFAULT, IMMEDIATELY_PROFILE, EXTENDED_PROFILE }

    public enum CurrentChargeState {
        NOT_READY_FOR_CHARGING,
        READY_FOR_CHARGING,
        CHARGING_HV_BATTERY,
        DISCHARGING,
        CHARGE_PURPOSE_REACHED_AND_NOT_CONSERVATION_CHARGING,
        CHARGE_PURPOSE_REACHED_AND_CONSERVATION,
        CONSERVATION_CHARGING,
        CHARGING_ERROR
    }

    public enum ChargeType { AC, DC }

    public enum ProfileChargeReason { MIN_SOC, MAX_SOC, LOW_COST, SMART_CHARGING, OWN_CURRENT }

    public enum ChargingScenario {
        OFF,
        CHARGING_TO_DEPARTURE_TIME_FINISHED,
        IMMEDIATELY_CHARGING_FINISHED,
        OPTIMISED_CHARGING_FINISHED,
        CHARGING_TO_DEPARTURE_TIME_ACTIVE,
        IMMEDIATELY_CHARGING_ACTIVE,
        OPTIMISED_CHARGING_ACTIVE,
        CHARGING_TO_DEPARTURE_TIME_WAITING,
        OPTIMISED_CHARGING_WAITING,
        NO_GRID_VOLTAGE,
        ERROR_LOCK,
        ERROR_CHARGING_SYSTEM,
        INITIALIZATION_CHARGING_COMMUNICATION,
        IMMEDIATELY_OPTIMISED_CHARGING_ACTIVE,
        IMMEDIATELY_OPTIMISED_CHARGING_FINISHED
    }

    private ChargeBulkThreshold chargeBulkThreshold;
    private ChargeEnergy chargeEnergy;
    private ChargePower chargePower;
    private ChargeRate chargeRate;
    private Duration chargeTargetTime;
    private Duration chargeTargetTimeOffset;
    private Long currentSoc;
    private Duration remainingChargeTimeBulk;
    private Duration remainingChargeTimeComplete;
    private ChargeMode chargeMode;
    private CurrentChargeState currentChargeState;
    private ChargeType chargeType;
    private ProfileChargeReason profileChargeReason;
    private ChargingScenario chargingScenario;

    public ChargingProcessInformation() {
    }

    ChargingProcessInformation(ChargeBulkThreshold chargeBulkThreshold, ChargeEnergy chargeEnergy,
            ChargePower chargePower, ChargeRate chargeRate, Duration chargeTargetTime,
            Duration chargeTargetTimeOffset, Long currentSoc, Duration remainingChargeTimeBulk,
            Duration remainingChargeTimeComplete, ChargeMode chargeMode, CurrentChargeState currentChargeState,
            ChargeType chargeType, ProfileChargeReason profileChargeReason, ChargingScenario chargingScenario) {
        this.chargeBulkThreshold = chargeBulkThreshold;
        this.chargeEnergy = chargeEnergy;
        this.chargePower = chargePower;
        this.chargeRate = chargeRate;
        this.chargeTargetTime = chargeTargetTime;
        this.chargeTargetTimeOffset = chargeTargetTimeOffset;
        this.currentSoc = currentSoc;
        this.remainingChargeTimeBulk = remainingChargeTimeBulk;
        this.remainingChargeTimeComplete = remainingChargeTimeComplete;
        this.chargeMode = chargeMode;
        this.currentChargeState = currentChargeState;
        this.chargeType = chargeType;
        this.profileChargeReason = profileChargeReason;
        this.chargingScenario = chargingScenario;
    }

    public ChargeBulkThreshold getChargeBulkThreshold() {
        return chargeBulkThreshold;
    }

    public ChargeEnergy getChargeEnergy() {
        return chargeEnergy;
    }

    public ChargePower getChargePower() {
        return chargePower;
    }

    public ChargeRate getChargeRate() {
        return chargeRate;
    }

    public Duration getChargeTargetTime() {
        return chargeTargetTime;
    }

    public Duration getChargeTargetTimeOffset() {
        return chargeTargetTimeOffset;
    }

    public Long getCurrentSoc() {
        return currentSoc;
    }

    public void setCurrentSoc(Long currentSoc) {
        this.currentSoc = currentSoc;
    }

    public Duration getRemainingChargeTimeBulk() {
        return remainingChargeTimeBulk;
    }

    public Duration getRemainingChargeTimeComplete() {
        return remainingChargeTimeComplete;
    }

    public ChargeMode getChargeMode() {
        return chargeMode;
    }

    public CurrentChargeState getCurrentChargeState() {
        return currentChargeState;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    public ProfileChargeReason getProfileChargeReason() {
        return profileChargeReason;
    }

    public ChargingScenario getChargingScenario() {
        return chargingScenario;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChargingProcessInformation that = (ChargingProcessInformation) o;
        return Objects.equals(chargeBulkThreshold, that.chargeBulkThreshold)
                && Objects.equals(chargeEnergy, that.chargeEnergy)
                && Objects.equals(chargePower, that.chargePower)
                && Objects.equals(chargeRate, that.chargeRate)
                && Objects.equals(chargeTargetTime, that.chargeTargetTime)
                && Objects.equals(chargeTargetTimeOffset, that.chargeTargetTimeOffset)
                && Objects.equals(currentSoc, that.currentSoc)
                && Objects.equals(remainingChargeTimeBulk, that.remainingChargeTimeBulk)
                && Objects.equals(remainingChargeTimeComplete, that.remainingChargeTimeComplete)
                && chargeMode == that.chargeMode
                && currentChargeState == that.currentChargeState
                && chargeType == that.chargeType
                && profileChargeReason == that.profileChargeReason
                && chargingScenario == that.chargingScenario;
    }

    @Override
    public int hashCode() {
        return Objects.hash(chargeBulkThreshold, chargeEnergy, chargePower, chargeRate, chargeTargetTime,
                chargeTargetTimeOffset, currentSoc, remainingChargeTimeBulk, remainingChargeTimeComplete,
                chargeMode, currentChargeState, chargeType, profileChargeReason, chargingScenario);
    }

    @Override
    public String toString() {
        return "ChargingProcessInformation{chargeBulkThreshold=" + chargeBulkThreshold
                + ", chargeEnergy=" + chargeEnergy + ", chargePower=" + chargePower + ", chargeRate=" + chargeRate
                + ", chargeTargetTime=" + chargeTargetTime + ", chargeTargetTimeOffset=" + chargeTargetTimeOffset
                + ", currentSoc=" + currentSoc + ", remainingChargeTimeBulk=" + remainingChargeTimeBulk
                + ", remainingChargeTimeComplete=" + remainingChargeTimeComplete + ", chargeMode=" + chargeMode
                + ", currentChargeState=" + currentChargeState + ", chargeType=" + chargeType
                + ", profileChargeReason=" + profileChargeReason + ", chargingScenario=" + chargingScenario + '}';
    }
}
