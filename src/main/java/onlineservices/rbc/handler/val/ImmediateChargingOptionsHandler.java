/*
 * Receives ImmediateChargingOptions from the vehicle and handles them according to the current
 * job. In an initialization job, only the first value is applied to BatteryStateData and reported
 * to the initialization context handler. In a settings job, each value is stored and the
 * modify-settings debouncing timeout is restarted. Otherwise, the value is compared with the last
 * known options (the pending SetSettingsData copy if one exists, else the stateData copy), and
 * only a change is stored and announced with a ChargingSettingsMonitorNewValueReceived event.
 * Instances keep one flag across calls, so a handler instance's behaviour in the initialization
 * context depends on earlier events.
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;

import java.util.Optional;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.SetSettingsData;
import onlineservices.rbc.event.ChargingSettingsMonitorNewValueReceived;
import onlineservices.rbc.event.debouncing.ModifySettingsDebouncingTimeoutEvent;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;

public class ImmediateChargingOptionsHandler implements EventHandler<BatteryStateData>
{
    private static final Logger LOG = LoggerUtil.getLogger(ImmediateChargingOptionsHandler.class);

    private final SelfSender mSelfSender;
    private final InitializationContextHandler mInitializationContextHandler;
    /**
     * Set to true on the first options seen in an initialization context and never cleared by this
     * class, so every later initialization-context value for this instance is only logged.
     */
    private boolean mIsImmediateChargingOptionsAlreadyProcessedForInitJob;

    public ImmediateChargingOptionsHandler(final SelfSender selfSender,
                                           final InitializationContextHandler initializationContextHandler)
    {
        mSelfSender = selfSender;
        mInitializationContextHandler = initializationContextHandler;
    }

    @Override
    public void handle(final Object event, final Bundle bundle, final BatteryStateData stateData)
    {
        LOG.info("ImmediateChargingOptionsHandler");
        LOG.debug("Received an event: {0} ", event != null ? event.getClass().getSimpleName() : "null");
        // The instanceof check treats null and wrong event types alike: both are logged as errors
        // and leave stateData untouched.
        if (event instanceof ImmediateChargingOptions)
        {
            final ImmediateChargingOptions immediateChargingOptions = (ImmediateChargingOptions) event;
            // An initialization job takes precedence over a settings job when both flags are set.
            if (stateData.isProcessingInitializationJob())
            {
                handleInInitializationContext(immediateChargingOptions, stateData);
            }
            else if (stateData.isProcessingSettingsJob())
            {
                handleInModifySettingsContext(immediateChargingOptions, stateData);
            }
            else
            {
                handleMonitorBatteryChargeSettings(immediateChargingOptions, stateData);
            }
        }
        else
        {
            LOG.error("Invalid event received. Ignoring. Received event {0} expected ImmediateChargingOptions", event != null ? event.getClass().getSimpleName() : "null");
        }
    }

    private void handleInInitializationContext(ImmediateChargingOptions immediateChargingOptions, BatteryStateData stateData) {
        LOG.info("ImmediateChargingOptionsHandler - Initialization job");

        if (mIsImmediateChargingOptionsAlreadyProcessedForInitJob)
        {
            LOG.info("Setting report already sent, aborting.");
        }
        else
        {
            LOG.info("Processing further initialization job in {0}", InitializationContextHandler.class.getSimpleName());
            mIsImmediateChargingOptionsAlreadyProcessedForInitJob = true;
            // Applied before notifying the initialization handler, which receives only stateData
            // and reads the options from it.
            RbcBatteryStateFieldsApplier.applyImmediateChargingOptions(immediateChargingOptions, stateData);
            mInitializationContextHandler.handleReceivedImmediateChargingOptions(stateData);
        }
    }

    private void handleInModifySettingsContext(ImmediateChargingOptions immediateChargingOptions, BatteryStateData stateData) {
        LOG.info("ImmediateChargingOptionsHandler - SettingsJob: new input from vehicle: " + immediateChargingOptions);
        // The latest input overwrites the stored options, so only the newest value is left when
        // the debouncing timeout fires.
        stateData.setImmediateChargingOptions(immediateChargingOptions);

        // Removing the pending timeout before sending a new one restarts the wait on every input.
        // The timeout therefore fires only after MODIFY_SETTINGS_DEBOUNCING_TIMEOUT passes with no
        // further options in the settings job.
        mSelfSender.removeEvent(ModifySettingsDebouncingTimeoutEvent.INSTANCE);
        mSelfSender.sendRemovableEvent(ModifySettingsDebouncingTimeoutEvent.INSTANCE, TimeoutConstants.MODIFY_SETTINGS_DEBOUNCING_TIMEOUT);
    }

    private void handleMonitorBatteryChargeSettings(ImmediateChargingOptions immediateChargingOptions, BatteryStateData stateData) {
        LOG.info("ImmediateChargingOptionsHandler - MonitorBatteryChargeSettings");

        // Prefers the options already stored in SetSettingsData, which may be newer than those in
        // stateData. The map chain yields empty if SetSettingsData or its options are null.
        Optional<ImmediateChargingOptions> debouncingImmediateChargingOptions = Optional.ofNullable(stateData)
                .map(BatteryStateData::getSetSettingsData)
                .map(SetSettingsData::getImmediateChargingOptions);

        ImmediateChargingOptions lastReceivedImmediateChargingOptions;

        if (debouncingImmediateChargingOptions.isPresent())
        {
            lastReceivedImmediateChargingOptions = debouncingImmediateChargingOptions.get();
            LOG.debug("Comparing with ImmediateChargingOptions from debouncing ");
        }
        else
        {
            lastReceivedImmediateChargingOptions = stateData.getImmediateChargingOptions();
            LOG.debug("Comparing with ImmediateChargingOptions from stateData");
        }

        // Worked case: stateData holds A and SetSettingsData holds none. An incoming B differs, so
        // it is stored in SetSettingsData and announced. A second B is then compared with that
        // stored B and only logged.
        if (immediateChargingOptions.equals(lastReceivedImmediateChargingOptions))
        {
            LOG.info("Received ImmediateChargingOptions equal to last received.");
        }
        else
        {
            LOG.info("Handling in debouncing context. ImmediateChargingOptions changed from {0} to {1}.",
                    stateData.getImmediateChargingOptions(), immediateChargingOptions);
            // The change goes into SetSettingsData, not into stateData's own options, which is why
            // the comparison above checks SetSettingsData first.
            stateData.getSetSettingsData().setImmediateChargingOptions(immediateChargingOptions);

            mSelfSender.sendFirst(new ChargingSettingsMonitorNewValueReceived());
        }
    }
}
