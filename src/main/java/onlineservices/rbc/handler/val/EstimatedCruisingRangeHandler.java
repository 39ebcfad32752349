/*
 * Processes EstimatedCruisingRange events and discards those whose state is 2 before any other
 * step. During an initialization job, the range is applied to BatteryStateData and
 * InitializationContextHandler is notified. Otherwise the range is compared with the stable range
 * on BatteryStateData. When none is stored, or the engine type, range value or unit differ, the
 * range is stored as the current range in MonitorChargingBatteryData and a
 * BatteryChargingMonitorValuesReceivedEvent is posted.
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.EstimatedCruisingRange;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.MonitorChargingBatteryData;
import onlineservices.rbc.event.BatteryChargingMonitorValuesReceivedEvent;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;

public class EstimatedCruisingRangeHandler implements EventHandler<BatteryStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(EstimatedCruisingRangeHandler.class);
    private final SelfSender mSelfSender;
    private final InitializationContextHandler mInitializationContextHandler;

    public EstimatedCruisingRangeHandler(SelfSender selfSender,
            InitializationContextHandler initializationContextHandler) {
        mSelfSender = selfSender;
        mInitializationContextHandler = initializationContextHandler;
    }

    @Override
    public void handle(final Object event, final Bundle extras, final BatteryStateData batteryStateData) {
        LOG.info("EstimatedCruisingRangeHandler");
        LOG.debug("Received an event: {0} ", event != null ? event.getClass().getSimpleName() : "null");
        if (event instanceof EstimatedCruisingRange) {
            final EstimatedCruisingRange estimatedCruisingRange = (EstimatedCruisingRange) event;

            // state 2 marks an invalid cruising range
            if (estimatedCruisingRange.getState() == 2) {
                LOG.debug("Event ignored because EstimatedCruisingRange.state is INVALID. ");
            } else if (batteryStateData.isProcessingInitializationJob()) {
                handleInInitializationContext(estimatedCruisingRange, batteryStateData);
            } else {
                handleInMonitorBatteryChargingProcess(estimatedCruisingRange, batteryStateData);
            }
        } else {
            LOG.error(
                    "Invalid event received. Ignoring. Received event {0} expected EstimatedCruisingRange",
                    event != null ? event.getClass().getSimpleName() : "null");
        }
    }

    private void handleInInitializationContext(final EstimatedCruisingRange estimatedCruisingRange,
            final BatteryStateData batteryStateData) {
        LOG.info("Processing further initialization job in {0}",
                InitializationContextHandler.class.getSimpleName());
        // Applied before notifying, so batteryStateData already holds the range when
        // handleReceivedEstimatedCruisingRange is called.
        RbcBatteryStateFieldsApplier.applyEstimatedCruisingRange(estimatedCruisingRange,
                batteryStateData);
        mInitializationContextHandler.handleReceivedEstimatedCruisingRange(batteryStateData);
    }

    private void handleInMonitorBatteryChargingProcess(
            final EstimatedCruisingRange estimatedCruisingRange,
            final BatteryStateData batteryStateData) {
        // Created on demand because the setter call below dereferences the monitor data.
        if (batteryStateData.getMonitorChargingBatteryData() == null) {
            batteryStateData.setMonitorChargingBatteryData(new MonitorChargingBatteryData());
        }
        // The baseline is the stable range on batteryStateData, not the current range in the
        // monitor data. Example: a stored value of 250 and an incoming 250 with the same engine
        // type and unit cause nothing; an incoming 249 is stored as current and the event is
        // posted.
        if (batteryStateData.getEstimatedCruisingRange() == null ||
                !areEstimatedCruisingRangesEqual(
                        batteryStateData.getEstimatedCruisingRange(), estimatedCruisingRange)) {
            batteryStateData.getMonitorChargingBatteryData()
                    .setCurrentEstimatedCruisingRange(estimatedCruisingRange);
            mSelfSender.sendFirst(new BatteryChargingMonitorValuesReceivedEvent());
        }
    }

    /**
     * Only engine type, range value and unit are compared, each with ==; a difference in state
     * alone therefore counts as equal.
     */
    private boolean areEstimatedCruisingRangesEqual(final EstimatedCruisingRange objOne,
            final EstimatedCruisingRange objTwo) {
        return objOne.getEngineType() == objTwo.getEngineType() &&
                objOne.getEstimatedCrusingrange() == objTwo.getEstimatedCrusingrange() &&
                objOne.getUnit() == objTwo.getUnit();
    }
}
