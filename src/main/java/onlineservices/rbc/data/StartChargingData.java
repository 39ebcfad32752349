/*
 * Collects the vehicle's answer to a start charging request: charging process information and
 * immediate actions arrive separately through their setters, and allEventsReceived turns true only
 * once both are non-null. The expected immediate actions are held beside the received ones, and
 * callers set a stability flag that they read back through areValuesStable.
 */
package onlineservices.rbc.data;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import java.util.Optional;

/**
 * The vehicle's answer to a start charging request as it comes in, and the immediate actions the
 * request expects back.
 */
public class StartChargingData {

    private ChargingProcessInformation mChargingProcessInformation;
    private ImmediateActions mImmediateActions;
    private ImmediateActions mExpectedImmediateActions;
    private boolean mValuesStable;
    private boolean mTimeoutOccurred;

    /**
     * Wrapped in an Optional because the value stays null until the vehicle sends it, so an empty
     * Optional means it has not come yet.
     */
    public Optional<ChargingProcessInformation> getChargingProcessInformation() {
        return Optional.ofNullable(mChargingProcessInformation);
    }

    public void setChargingProcessInformation(ChargingProcessInformation chargingProcessInformation) {
        mChargingProcessInformation = chargingProcessInformation;
    }

    public Optional<ImmediateActions> getImmediateActions() {
        return Optional.ofNullable(mImmediateActions);
    }

    public void setImmediateActions(ImmediateActions immediateActions) {
        mImmediateActions = immediateActions;
    }

    /**
     * Returned bare, not as an Optional, so a caller gets null when nothing was set.
     */
    public ImmediateActions getExpectedImmediateActions() {
        return mExpectedImmediateActions;
    }

    public void setExpectedImmediateActions(ImmediateActions expectedImmediateActions) {
        mExpectedImmediateActions = expectedImmediateActions;
    }

    public void setValuesStable(boolean valuesStable) {
        mValuesStable = valuesStable;
    }

    public boolean areValuesStable() {
        return mValuesStable;
    }

    /**
     * Both the charging process information and the immediate actions have come from the vehicle.
     */
    public boolean allEventsReceived() {
        // Checks only that both values are present, not what they hold; setting either back to
        // null makes this false again.
        return mChargingProcessInformation != null && mImmediateActions != null;
    }

    public void setTimeoutOccurred(boolean timeoutOccurred) {
        mTimeoutOccurred = timeoutOccurred;
    }
}
