/*
 * Reacts to ChargingPlug events for the battery-state flow and picks one of two paths depending on
 * whether an initialization job is running. During initialization, the first plug received is
 * applied to the battery state and handed to InitializationContextHandler; later plugs are only
 * logged once mIsChargingPlugAlreadyProcessedForInitJob is set. Outside initialization, the plug
 * is compared with the one held in BatteryStateData. An equal plug is dropped, a change in type
 * alone is stored without notification, and any other change is stored and followed by a posted
 * ChargingPlugMonitorNewValueReceived event.
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.ChargingPlugMonitorNewValueReceived;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;

public class ChargingPlugHandler implements EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(ChargingPlugHandler.class);
    private final SelfSender mSelfSender;
    private final InitializationContextHandler mInitializationContextHandler;
    /**
     * Set by the first plug handled during an initialization job; while it is true, further plugs
     * in that context go no further than a log line.
     */
    private boolean mIsChargingPlugAlreadyProcessedForInitJob;

    public ChargingPlugHandler(SelfSender selfSender,
            InitializationContextHandler initializationContextHandler) {
        mSelfSender = selfSender;
        mInitializationContextHandler = initializationContextHandler;
    }

    @Override
    public void handle(final Object event, final Bundle extras, final BatteryStateData batteryStateData) {
        LOG.debug("Received an event: {0} ", event != null ? event.getClass().getSimpleName() : "null");
        // Any other event type, including null, takes the error branch and leaves the battery
        // state untouched.
        if (event instanceof ChargingPlug) {
            final ChargingPlug chargingPlug = (ChargingPlug) event;
            if (batteryStateData.isProcessingInitializationJob()) {
                handleInInitializationContext(chargingPlug, batteryStateData);
            } else {
                handleMonitorPlugState(chargingPlug, batteryStateData);
            }
        } else {
            LOG.error(
                    "Invalid event received. Ignoring. Received event {0} expected ChargingPlug ",
                    event != null ? event.getClass().getSimpleName() : "null");
        }
    }

    private void handleInInitializationContext(final ChargingPlug chargingPlug,
            final BatteryStateData batteryStateData) {
        LOG.debug("ChargingPlugHandler - Initialization job");

        if (mIsChargingPlugAlreadyProcessedForInitJob) {
            LOG.info("Plug report already sent, aborting.");
        } else {
            LOG.info("Processing further initialization job in {0}",
                    InitializationContextHandler.class.getSimpleName());

            // The flag is raised before the apply and hand-off, so any later plug during
            // initialization takes the branch above.
            mIsChargingPlugAlreadyProcessedForInitJob = true;

            RbcBatteryStateFieldsApplier.applyChargingPlug(chargingPlug, batteryStateData);

            mInitializationContextHandler
                    .handleReceivedChargingPlug(batteryStateData);
        }
    }

    private void handleMonitorPlugState(final ChargingPlug chargingPlug,
            final BatteryStateData batteryStateData) {
        // A null stored plug never equals the new one, so the first monitored plug falls through
        // to the branches below.
        if (chargingPlug.equals(batteryStateData.getChargingPlug())) {
            LOG.info("Received ChargingPlug equal to last reported.");
        } else if (onlyPlugTypeChanged(chargingPlug, batteryStateData)) {
            LOG.info("Only PlugType has changed - report won't be sent");
            // getChargingPlug() cannot be null here, because onlyPlugTypeChanged returns false
            // when no plug is stored.
            LOG.debug("PlugType changed from {0} to {1}.",
                    batteryStateData.getChargingPlug().getType(), chargingPlug.getType());
            batteryStateData.getSetSettingsData().setChargingPlug(chargingPlug);
        } else {
            LOG.info("Received changed ChargingPlug");
            LOG.debug("ChargingPlug changed from {0} to {1}.",
                    batteryStateData.getChargingPlug(), chargingPlug);

            batteryStateData.getSetSettingsData().setChargingPlug(chargingPlug);
            // The new plug is written to the settings data before the monitor event is posted.
            mSelfSender.sendFirst(new ChargingPlugMonitorNewValueReceived());
        }
    }

    /**
     * Returns true only when a stored plug exists, its type differs, and the five other compared
     * fields are equal. The new plug's getters are dereferenced directly, so each must return a
     * non-null value.
     */
    private boolean onlyPlugTypeChanged(final ChargingPlug chargingPlug,
            final BatteryStateData batteryStateData) {
        final ChargingPlug batteryStateChargingPlug = batteryStateData.getChargingPlug();
        return batteryStateChargingPlug != null &&
                !chargingPlug.getType().equals(batteryStateChargingPlug.getType()) &&
                chargingPlug.getPosition().equals(batteryStateChargingPlug.getPosition()) &&
                chargingPlug.getFlapLockState()
                        .equals(batteryStateChargingPlug.getFlapLockState()) &&
                chargingPlug.getPlugLockState()
                        .equals(batteryStateChargingPlug.getPlugLockState()) &&
                chargingPlug.getInfrastructureState()
                        .equals(batteryStateChargingPlug.getInfrastructureState()) &&
                chargingPlug.getPlugConnectionState()
                        .equals(batteryStateChargingPlug.getPlugConnectionState());
    }
}
