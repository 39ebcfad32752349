/*
 * Reports vehicle timeouts for charging jobs. handle(Timeout, ...) covers start charging, and
 * handle(Object, ...) covers the StopChargingVehicleTimeout event for stop jobs. For the running
 * job it sends an APP_RBC_FAILEDTIMEOUT error report, clears the transaction id, stores the error
 * code, sends a state report and flags the job's context data as timed out. Each constructor sets
 * only one context handler, so the other stays null and is checked before use.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.Timeout;
import common.system.mod4.handler.TimeoutHandler;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.StopChargingVehicleTimeout;
import onlineservices.rbc.handler.internal.context.StartChargingContextHandler;
import onlineservices.rbc.handler.internal.context.StopChargingContextHandler;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class VehicleTimeoutHandler implements TimeoutHandler<BatteryStateData>, EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(VehicleTimeoutHandler.class);
    private final ReportSender mReportSender;
    private StartChargingContextHandler mStartChargingContextHandler;
    private StopChargingContextHandler mStopChargingContextHandler;


    /**
     * In an instance built this way, mStopChargingContextHandler stays null.
     */
    public VehicleTimeoutHandler(ReportSender reportSender, StartChargingContextHandler startChargingContextHandler) {
        this.mReportSender = reportSender;
        this.mStartChargingContextHandler = startChargingContextHandler;
    }


    /**
     * In an instance built this way, mStartChargingContextHandler stays null.
     */
    public VehicleTimeoutHandler(ReportSender reportSender, StopChargingContextHandler stopChargingContextHandler) {
        this.mReportSender = reportSender;
        this.mStopChargingContextHandler = stopChargingContextHandler;
    }

    @Override
    public void handle(Timeout timeout, BatteryStateData stateData) {
        LOG.info("Vehicle timeout occurred.");
        LOG.debug("Timeout Id: {0}", timeout.getTimeoutId());

        // When no start job is running, only the error report is sent and the state data is left
        // unchanged.
        if (stateData.isProcessingStartChargingJob()) {
            LOG.info("Vehicle timeout for start charging occurred.");
            mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDTIMEOUT);
            stateData.setTransactionId(null);
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDTIMEOUT);
            stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
            mReportSender.stateReport().send(stateData);
            // The flag is skipped when this instance has no start context handler or that handler
            // holds no start data.
            if (mStartChargingContextHandler != null && mStartChargingContextHandler.getStartChargingData() != null)
                mStartChargingContextHandler.getStartChargingData().setTimeoutOccurred(true);
        } else {
            mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDTIMEOUT);
        }
    }

    @Override
    public void handle(final Object data, final Bundle flags, final BatteryStateData stateData) {
        LOG.debug("Received an event: {0} ", data != null ? data.getClass().getSimpleName() : "null");
        // Any other event, or this event arriving while no stop job runs, is ignored.
        if (data instanceof StopChargingVehicleTimeout && stateData.isProcessingStopChargingJob()) {
            LOG.info("Vehicle timeout for stop charging occurred.");
            // Here the flag is set before the reports, whereas the start path sets it after them.
            if (mStopChargingContextHandler != null && mStopChargingContextHandler.getStopChargingData() != null)
                mStopChargingContextHandler.getStopChargingData().setTimeoutOccurred(true);
            mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDTIMEOUT);
            stateData.setTransactionId(null);
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDTIMEOUT);
            LOG.warn("ErrorCode.APP_RBC_FAILEDTIMEOUT can not be set in report TTRBCCOChargingStateReportV4" +
                    " due to incorrect model. ");
            stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
            mReportSender.stateReport().send(stateData);
            stateData.removeCurrentJob(this.getClass());
        }
    }
}
