/*
 * Event handler for the wait phase of a start-charging job: every event it receives only makes the
 * StartChargingContextHandler store the current BatteryStateData values through storeValuesStable.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.handler.internal.context.StartChargingContextHandler;

public class StartChargingWaitHandler implements EventHandler<BatteryStateData> {

    private final static Logger LOG = LoggerUtil.getLogger(StartChargingWaitHandler.class);
    private final StartChargingContextHandler mStartChargingContextHandler;

    public StartChargingWaitHandler(StartChargingContextHandler startChargingContextHandler) {
        mStartChargingContextHandler = startChargingContextHandler;
    }

    /**
     * The event payload and flags are ignored; only the state passed with the event is handed on.
     */
    @Override
    public void handle(final Object data, final Bundle flags, final BatteryStateData batteryStateData) {
        mStartChargingContextHandler.storeValuesStable(batteryStateData);
    }
}
