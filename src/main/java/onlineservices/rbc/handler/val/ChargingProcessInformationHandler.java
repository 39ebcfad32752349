/*
 * Receives ChargingProcessInformation events and routes each one to the context that currently
 * handles battery-state processing. The priority is fixed: an initialization job first, then an
 * active waiting context, then a start-charging job, then a stop-charging job, and otherwise
 * monitoring. In monitoring, the baseline is the current value in MonitorChargingBatteryData if
 * present, else the stable value on BatteryStateData. The new value is stored and a
 * BatteryChargingMonitorValuesReceivedEvent is posted unless ChargingProcessInformationComparator
 * finds both equal apart from charge energy and power. When no baseline exists at all, the value
 * is always stored and the event posted.
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;

import java.util.Optional;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.MonitorChargingBatteryData;
import onlineservices.rbc.event.BatteryChargingMonitorValuesReceivedEvent;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;
import onlineservices.rbc.handler.internal.context.StartChargingContextHandler;
import onlineservices.rbc.handler.internal.context.StopChargingContextHandler;
import onlineservices.rbc.handler.internal.context.WaitingForNewChargingProcessInformationContext;

public class ChargingProcessInformationHandler implements EventHandler<BatteryStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(ChargingProcessInformationHandler.class);
    private final SelfSender mSelfSender;
    private final StartChargingContextHandler mStartChargingContextHandler;
    /**
     * Checked before the start and stop charging jobs, so while this context is active it receives
     * values even during those jobs.
     */
    private final WaitingForNewChargingProcessInformationContext mWaitingContext;
    private final StopChargingContextHandler mStopChargingContextHandler;
    private final InitializationContextHandler mInitializationContextHandler;

    public ChargingProcessInformationHandler(SelfSender selfSender,
            StartChargingContextHandler startChargingContextHandler,
            StopChargingContextHandler stopChargingContextHandler,
            WaitingForNewChargingProcessInformationContext waitingForNewChargingProcessInformationContext,
            InitializationContextHandler initializationContextHandler) {
        mSelfSender = selfSender;
        mStartChargingContextHandler = startChargingContextHandler;
        mStopChargingContextHandler = stopChargingContextHandler;
        mWaitingContext = waitingForNewChargingProcessInformationContext;
        mInitializationContextHandler = initializationContextHandler;
    }


    @Override
    public void handle(final Object event, final Bundle extras, final BatteryStateData batteryStateData) {
        LOG.debug("Received an event: {0} ", event != null ? event.getClass().getSimpleName() : "null");
        if (event instanceof ChargingProcessInformation) {
            // The event is rebuilt through ChargingProcessInformationBuilder, and only the rebuilt
            // instance is passed on and stored.
            final ChargingProcessInformation chargingProcessInformation = ChargingProcessInformationBuilder
                    .from((ChargingProcessInformation) event)
                    .build();
            // The order of these checks is the routing priority. For example, if both an
            // initialization job and a start-charging job are flagged, the initialization context
            // gets the value.
            if (batteryStateData.isProcessingInitializationJob()) {
                LOG.debug("Event will be processed in initialization context");
                handleInInitializationContext(chargingProcessInformation, batteryStateData);
            } else if (mWaitingContext.isActive()) {
                mWaitingContext.storeChargingProcessInformationWithinPreconditionContext(chargingProcessInformation, batteryStateData);
            } else if (batteryStateData.isProcessingStartChargingJob()) {
                mStartChargingContextHandler
                        .storeChargingProcessInformation(chargingProcessInformation, batteryStateData);
            } else if (batteryStateData.isProcessingStopChargingJob()) {
                mStopChargingContextHandler
                        .storeChargingProcessInformation(chargingProcessInformation, batteryStateData);
            } else {
                LOG.debug("Event will be processed in monitor battery charging context");
                handleMonitorBatteryChargingProcess(chargingProcessInformation, batteryStateData);
            }
        } else {
            LOG.error(
                    "Invalid event received. Ignoring. Received event {0} expected ChargingProcessInformation",
                    event != null ? event.getClass().getSimpleName() : "null");

        }
    }

    private void handleInInitializationContext(final ChargingProcessInformation chargingProcessInformation,
            final BatteryStateData batteryStateData) {

        LOG.info("Processing further initialization job in {0}",
                InitializationContextHandler.class.getSimpleName());

        // Applied before notifying, so batteryStateData already holds the new fields when
        // handleReceivedChargingProcessInformation is called.
        RbcBatteryStateFieldsApplier.applyChargingProcessInformation(chargingProcessInformation,
                batteryStateData);
        mInitializationContextHandler.handleReceivedChargingProcessInformation(batteryStateData);
    }


    private void handleMonitorBatteryChargingProcess(
            final ChargingProcessInformation newChargingProcessInformation,
            final BatteryStateData batteryStateData) {
        // Created on demand because both the baseline lookup below and sendChargingMonitorEvent
        // dereference the monitor data.
        if (batteryStateData.getMonitorChargingBatteryData() == null) {
            LOG.debug("Monitor charging battery data was null. Create new.");
            batteryStateData.setMonitorChargingBatteryData(new MonitorChargingBatteryData());
        }

        final Optional<ChargingProcessInformation> unstableChargingProcessInformation = batteryStateData
                .getMonitorChargingBatteryData().getCurrentChargingProcessInformation();

        // A current value held in the monitor data takes precedence over the stable value on
        // batteryStateData as the comparison baseline.
        if (unstableChargingProcessInformation.isPresent()) {
            LOG.debug("Current charging process information is present");
            sendEventIfNewStateDifferentThanUnstableStateData(
                    newChargingProcessInformation,
                    batteryStateData,
                    unstableChargingProcessInformation.get());
        } else {
            LOG.debug("No current charging process information.");
            sendEventIfNewStateDifferentThanStableStateData(newChargingProcessInformation,
                    batteryStateData);
        }
    }

    private void sendEventIfNewStateDifferentThanStableStateData(
            final ChargingProcessInformation newChargingProcessInformation,
            final BatteryStateData batteryStateData) {

        // Neither a current nor a stable value exists, so there is nothing to compare against and
        // the event is always sent.
        if (batteryStateData.getChargingProcessInformation() == null) {
            LOG.debug("StateData was never set - sending request");
            sendChargingMonitorEvent(newChargingProcessInformation, batteryStateData);
        } else {
            LOG.debug("sendEventIfNewStateDifferentThanStableStateData: charging process information exist");
            sendChargingMonitorEventOnDifferentChargingProcessInformation(
                    batteryStateData.getChargingProcessInformation(),
                    newChargingProcessInformation,
                    batteryStateData);
        }
    }

    /**
     * The third argument is the current value taken from the monitor data and serves as the
     * baseline; this method only forwards to the shared comparison.
     */
    private void sendEventIfNewStateDifferentThanUnstableStateData(
            final ChargingProcessInformation newChargingProcessInformation,
            final BatteryStateData batteryStateData,
            final ChargingProcessInformation incomingChargingProcessInformation) {

        sendChargingMonitorEventOnDifferentChargingProcessInformation(incomingChargingProcessInformation,
                newChargingProcessInformation,
                batteryStateData);
    }

    private void sendChargingMonitorEventOnDifferentChargingProcessInformation(
            final ChargingProcessInformation previousChargingProcessInformation,
            final ChargingProcessInformation newChargingProcessInformation,
            final BatteryStateData batteryStateData) {

        // Example: if previous and new differ only in chargePower, the comparator returns true and
        // nothing is stored or posted; a differing currentSoc instead stores the value and posts
        // the event. Neither calling path passes a null baseline, and the new value comes from a
        // non-null event.
        if (ChargingProcessInformationComparator.areEqualExcludingChargeEnergyAndChargePower(
                previousChargingProcessInformation,
                newChargingProcessInformation
        )) {
            LOG.debug("Ignoring incoming ChargingProcessInformation - change only on "
                    + "chargePower or chargeEnergy");
        } else {
            LOG.debug("sendChargingMonitorEventOnDifferentChargingProcessInformation: BatteryChargingMonitorValuesReceivedEvent should be send");
            sendChargingMonitorEvent(newChargingProcessInformation, batteryStateData);
        }
    }

    private void sendChargingMonitorEvent(final ChargingProcessInformation newChargingProcessInformation,
            final BatteryStateData batteryStateData) {
        // Storing comes before posting, so the value is already current when the event is posted
        // and becomes the baseline for the next comparison.
        batteryStateData.getMonitorChargingBatteryData()
                .setCurrentChargingProcessInformation(newChargingProcessInformation);
        mSelfSender.sendFirst(new BatteryChargingMonitorValuesReceivedEvent());
    }
}
