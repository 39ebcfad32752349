// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.time.Duration;
import java.util.Objects;

public class ImmediateActions {
    public enum StartStopCharging {
        NONE_OR_IMMEDIATE_ACTION_STOPPED,
        START_IMMEDIATE_CHARGING,
        START_IMMEDIATE_ACTION_SOC,
        START_IMMEDIATE_ACTION_RANGE,
        START_IMMEDIATE_ACTION_TIME,
        STOP_CHARGING,
        CHARGING_IMMEDIATE_CHARGING,
        CHARGING_IMMEDIATE_ACTION_TIME
    }

    public enum RestrictionReason { NO_CHARGING_POSSIBLE }

    private StartStopCharging startStopCharging;
    private Duration immediateActionTimeMin;
    private RestrictionReason restrictionReason;

    public ImmediateActions() {
    }

    ImmediateActions(StartStopCharging startStopCharging, Duration immediateActionTimeMin,
            RestrictionReason restrictionReason) {
        this.startStopCharging = startStopCharging;
        this.immediateActionTimeMin = immediateActionTimeMin;
        this.restrictionReason = restrictionReason;
    }

    public StartStopCharging getStartStopCharging() {
        return startStopCharging;
    }

    public Duration getImmediateActionTimeMin() {
        return immediateActionTimeMin;
    }

    public RestrictionReason getRestrictionReason() {
        return restrictionReason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImmediateActions that = (ImmediateActions) o;
        return startStopCharging == that.startStopCharging
                && Objects.equals(immediateActionTimeMin, that.immediateActionTimeMin)
                && restrictionReason == that.restrictionReason;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startStopCharging, immediateActionTimeMin, restrictionReason);
    }

    @Override
    public String toString() {
        return "ImmediateActions{startStopCharging=" + startStopCharging + ", immediateActionTimeMin="
                + immediateActionTimeMin + ", restrictionReason=" + restrictionReason + '}';
    }
}
