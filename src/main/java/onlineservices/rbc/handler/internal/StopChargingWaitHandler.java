/*
 * Event handler for the wait phase of a stop-charging job: on every event it asks the
 * StopChargingContextHandler to store the current BatteryStateData values through
 * storeValuesStable.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.handler.internal.context.StopChargingContextHandler;

public class StopChargingWaitHandler implements EventHandler<BatteryStateData> {

    private final static Logger LOG = LoggerUtil.getLogger(StopChargingWaitHandler.class);

    private final StopChargingContextHandler mStopChargingContextHandler;

    public StopChargingWaitHandler(StopChargingContextHandler stopChargingContextHandler) {
        mStopChargingContextHandler = stopChargingContextHandler;
    }

    /**
     * The event object and bundle are not read; only the state supplied with the event is passed
     * on.
     */
    @Override
    public void handle(final Object o, final Bundle bundle, final BatteryStateData batteryStateData) {
        mStopChargingContextHandler.storeValuesStable(batteryStateData);
    }
}
