/*
 * Gathers the inputs for starting a charge: ChargingProcessInformation, ImmediateActions and a
 * values-stable signal, each stored in one StartChargingData. Every store call runs
 * tryProcessHandling, so the inputs may arrive in any order. Only when the values are stable and
 * allEventsReceived is true does it pass the data to StartChargingHandler. It then swaps in a
 * fresh StartChargingData, so the next start charging begins empty.
 */
package onlineservices.rbc.handler.internal.context;

import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.StartChargingData;
import onlineservices.rbc.handler.internal.StartChargingHandler;

public class StartChargingContextHandler {

    private static final Logger LOG = LoggerUtil.getLogger(StartChargingContextHandler.class);

    private final StartChargingHandler mStartChargingHandler;
    private StartChargingData mStartChargingData;

    public StartChargingContextHandler(StartChargingHandler startChargingHandler) {
        mStartChargingHandler = startChargingHandler;
        mStartChargingData = new StartChargingData();
    }

    public void storeChargingProcessInformation(
            ChargingProcessInformation chargingProcessInformation,
            BatteryStateData batteryStateData) {

        LOG.debug("Received ChargingProcessInformation in StartChargingContext.");

        mStartChargingData.setChargingProcessInformation(chargingProcessInformation);
        tryProcessHandling(batteryStateData);
    }

    public void storeImmediateActions(ImmediateActions immediateActions,
            BatteryStateData batteryStateData) {

        LOG.debug("Received ImmediateActions in StartChargingContext.");

        mStartChargingData.setImmediateActions(immediateActions);
        tryProcessHandling(batteryStateData);
    }

    public void storeValuesStable(BatteryStateData batteryStateData) {

        LOG.debug("StartChargingWait duration has ended, now values are stable.");

        mStartChargingData.setValuesStable(true);
        tryProcessHandling(batteryStateData);
    }

    public void tryProcessHandling(BatteryStateData batteryStateData) {
        // Until both conditions hold, each call only logs, and the values stored so far are kept
        // for the next attempt.
        if (mStartChargingData.areValuesStable() && mStartChargingData.allEventsReceived()) {

            LOG.debug("Both ChargingProcessInformation and ImmediateActions were received "
                    + "and are stable, processing to StartChargingHandler...");

            mStartChargingHandler.handleStartCharging(mStartChargingData, batteryStateData);
            // Clearing runs after handleStartCharging returns, so the handler works on the filled
            // instance; if the handler throws, the data stay in place.
            clearStartChargingData();
        } else {
            LOG.debug("Values are not stable or no all events were received.");
        }
    }

    public void clearStartChargingData() {
        // A new object replaces the old one instead of resetting it, so a reference taken earlier
        // through getStartChargingData keeps the old values.
        mStartChargingData = new StartChargingData();
    }

    public StartChargingData getStartChargingData() {
        return mStartChargingData;
    }
}
