/*
 * Plain holder for a charging plug, immediate charging options and a timeout flag, stored by the
 * setters and returned by the getters exactly as given; nothing is copied or checked, so a stored
 * null comes back as null.
 */
package onlineservices.rbc.data;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;

/**
 * Values received from the vehicle that wait for their monitor's debouncing before they are applied
 * to the battery state data.
 */
public class SetSettingsData {

    /**
     * Stays null until setChargingPlug is called, and getChargingPlug returns it bare rather than
     * wrapped in an Optional.
     */
    private ChargingPlug mChargingPlug;
    private ImmediateChargingOptions mImmediateChargingOptions;
    private boolean mTimeoutOccurred;

    public ChargingPlug getChargingPlug() {
        return mChargingPlug;
    }

    public void setChargingPlug(ChargingPlug chargingPlug) {
        mChargingPlug = chargingPlug;
    }

    public ImmediateChargingOptions getImmediateChargingOptions() {
        return mImmediateChargingOptions;
    }

    public void setImmediateChargingOptions(ImmediateChargingOptions immediateChargingOptions) {
        mImmediateChargingOptions = immediateChargingOptions;
    }

    public void setTimeoutOccurred(boolean timeoutOccurred) {
        mTimeoutOccurred = timeoutOccurred;
    }
}
