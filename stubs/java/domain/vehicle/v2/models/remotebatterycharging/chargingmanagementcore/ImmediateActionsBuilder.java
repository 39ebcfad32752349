// Stand-in for the vehicle data model: a builder written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.time.Duration;

public class ImmediateActionsBuilder {
    private ImmediateActions.StartStopCharging startStopCharging;
    private Duration immediateActionTimeMin;
    private ImmediateActions.RestrictionReason restrictionReason;

    public static ImmediateActionsBuilder anImmediateActions() {
        return new ImmediateActionsBuilder();
    }

    public static ImmediateActionsBuilder from(ImmediateActions immediateActions) {
        return anImmediateActions()
                .setStartStopCharging(immediateActions.getStartStopCharging())
                .setImmediateActionTime(immediateActions.getImmediateActionTimeMin())
                .setRestrictionReason(immediateActions.getRestrictionReason());
    }

    public ImmediateActionsBuilder setStartStopCharging(ImmediateActions.StartStopCharging startStopCharging) {
        this.startStopCharging = startStopCharging;
        return this;
    }

    public ImmediateActionsBuilder setImmediateActionTime(Duration immediateActionTimeMin) {
        this.immediateActionTimeMin = immediateActionTimeMin;
        return this;
    }

    public ImmediateActionsBuilder setRestrictionReason(ImmediateActions.RestrictionReason restrictionReason) {
        this.restrictionReason = restrictionReason;
        return this;
    }

    public ImmediateActions build() {
        return new ImmediateActions(startStopCharging, immediateActionTimeMin, restrictionReason);
    }
}
