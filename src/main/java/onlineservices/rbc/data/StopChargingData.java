package onlineservices.rbc.data;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import java.util.Optional;

/**
 * The vehicle's answer to a stop charging request as it comes in.
 */
public class StopChargingData {

    private ChargingProcessInformation mChargingProcessInformation;
    private ImmediateActions mImmediateActions;
    private boolean mValuesStable;
    private boolean mTimeoutOccurred;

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

    public void setValuesStable(boolean valuesStable) {
        mValuesStable = valuesStable;
    }

    public boolean areValuesStable() {
        return mValuesStable;
    }

    public void setTimeoutOccurred(boolean timeoutOccurred) {
        mTimeoutOccurred = timeoutOccurred;
    }

    /**
     * Stores the values received from the vehicle, as they are, in the battery state data. A value
     * that has not come leaves the stored one alone.
     */
    public void applyDataFromVehicleToStateData(BatteryStateData stateData) {
        getImmediateActions().ifPresent(stateData::setImmediateActions);
        getChargingProcessInformation().ifPresent(stateData::setChargingProcessInformation);
    }
}
