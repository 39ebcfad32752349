/*
 * Gathers the inputs for stopping a charge in a StopChargingData: optional
 * ChargingProcessInformation, optional ImmediateActions and a values-stable signal. Unlike the
 * start flow, handling needs only stability, not every event. When it runs, it writes each present
 * input into the BatteryStateData through RbcBatteryStateFieldsApplier, immediate actions first
 * and then charging process information, and then calls StopChargingHandler. Nothing here clears
 * the data after handling; a caller must call clearStopChargingData.
 */
package onlineservices.rbc.handler.internal.context;

import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import java.util.Optional;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.StopChargingData;
import onlineservices.rbc.handler.internal.StopChargingHandler;

public class StopChargingContextHandler {

    private static final Logger LOG = LoggerUtil.getLogger(StopChargingContextHandler.class);
    private final StopChargingHandler mStopChargingHandler;

    private StopChargingData mStopChargingData;

    public StopChargingContextHandler(final StopChargingHandler stopChargingHandler) {

        mStopChargingHandler = stopChargingHandler;
        mStopChargingData = new StopChargingData();
    }

    public void storeChargingProcessInformation(
            final ChargingProcessInformation chargingProcessInformation,
            final BatteryStateData batteryStateData) {

        LOG.debug("Received ChargingProcessInformation in StopChargingContext.");

        mStopChargingData.setChargingProcessInformation(chargingProcessInformation);
        tryProcessHandling(batteryStateData);
    }

    public void storeImmediateActions(final ImmediateActions immediateActions,
            final BatteryStateData batteryStateData) {

        LOG.debug("Received ImmediateActions in StopChargingContext.");

        mStopChargingData.setImmediateActions(immediateActions);
        tryProcessHandling(batteryStateData);
    }

    public void storeValuesStable(BatteryStateData batteryStateData) {

        LOG.debug("StopChargingWait duration has ended, now values are stable.");

        mStopChargingData.setValuesStable(true);
        tryProcessHandling(batteryStateData);
    }

    public void tryProcessHandling(BatteryStateData batteryStateData) {

        // Once the stable flag is set, every later store call runs handling again with all data
        // gathered so far, because the flag and the stored values stay until
        // clearStopChargingData.
        if (mStopChargingData.areValuesStable()) {
            LOG.debug("Processing to StopChargingHandler...");

            Optional<ImmediateActions> immediateActionsOptional =
                    mStopChargingData.getImmediateActions();

            // An absent input is skipped, so the stop handler may run with neither value applied,
            // for example when only the stable signal has arrived.
            if (mStopChargingData.getImmediateActions().isPresent()) {
                LOG.debug("Applying ImmediateActions to the BatteryStateData.");

                RbcBatteryStateFieldsApplier
                        .applyImmediateActions(immediateActionsOptional.get(), batteryStateData);
            }

            Optional<ChargingProcessInformation> chargingProcessInformationOptional =
                    mStopChargingData.getChargingProcessInformation();

            if (mStopChargingData.getChargingProcessInformation().isPresent()) {
                LOG.debug("Applying ChargingProcessInformation to the BatteryStateData.");

                RbcBatteryStateFieldsApplier
                        .applyChargingProcessInformation(
                                chargingProcessInformationOptional.get(),
                                batteryStateData);
            }

            // The handler gets the BatteryStateData after the present inputs have been applied,
            // together with the same StopChargingData.
            mStopChargingHandler.handleStopCharging(mStopChargingData, batteryStateData);

        } else {
            LOG.debug("Values are not stable.");
        }
    }

    /**
     * A new object replaces the old one, so any reference taken through getStopChargingData keeps
     * the previous values.
     */
    public void clearStopChargingData() {
        mStopChargingData = new StopChargingData();
    }

    public StopChargingData getStopChargingData() {
        return mStopChargingData;
    }

}
