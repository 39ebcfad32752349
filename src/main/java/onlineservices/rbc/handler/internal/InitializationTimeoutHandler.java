/*
 * Reacts to the three initialization timeouts (state, plug, settings) by marking the state with
 * APP_RBC_FAILEDTIMEOUT and having the initialization context handler send the matching report
 * anyway. Each event sends only its own report; the other timeouts are handled separately as they
 * fire.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.InitializationPlugReportTimeout;
import onlineservices.rbc.event.InitializationSettingsReportTimeout;
import onlineservices.rbc.event.InitializationStateReportTimeout;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;
import onlineservices.rbc.reports.ErrorCode;

public class InitializationTimeoutHandler implements EventHandler<BatteryStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(InitializationTimeoutHandler.class);
    private final InitializationContextHandler mInitializationContextHandler;

    public InitializationTimeoutHandler(InitializationContextHandler initializationContextHandler) {
        mInitializationContextHandler = initializationContextHandler;
    }

    @Override
    public void handle(Object event, Bundle data, BatteryStateData stateData) {
        LOG.debug("Received an event: {0} ", event.getClass().getSimpleName());
        if (event instanceof InitializationStateReportTimeout) {
            LOG.info("Timeout for StateReport occurred, attempting to send state report.");
            // The error code is set before sending so the report carries the timeout failure. Only
            // the state report additionally gets update reason OTHER.
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDTIMEOUT);
            stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
            mInitializationContextHandler.sendStateReport(stateData);
        } else if (event instanceof InitializationPlugReportTimeout) {
            LOG.info("Timeout for PlugReport occurred, attempting to send plug report.");
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDTIMEOUT);
            mInitializationContextHandler.sendPlugReport(stateData);
        } else if (event instanceof InitializationSettingsReportTimeout) {
            LOG.info("Timeout for SettingsReport occurred, attempting to send settings report.");
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDTIMEOUT);
            mInitializationContextHandler.sendSettingsReport(stateData);
        }
        else {
            // Any other event type is logged and ignored, and stateData is left unchanged.
            LOG.error("Invalid event received. Ignoring. Received event {0} ", event.getClass().getSimpleName());
        }
    }
}
