/*
 * Handles a vehicle timeout during a settings job. If a settings job is in progress, it sends an
 * error report and a state report, both marked APP_RBC_FAILEDTIMEOUT, flags the set-settings data
 * as timed out, and removes the current job. If no settings job is in progress, it does nothing
 * beyond logging.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.Timeout;
import common.system.mod4.handler.TimeoutHandler;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class SettingJobVehicleTimeoutHandler implements TimeoutHandler<BatteryStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(SettingJobVehicleTimeoutHandler.class);
    private final ReportSender mReportSender;

    public SettingJobVehicleTimeoutHandler(final ReportSender reportSender) {
        mReportSender = reportSender;
    }

    @Override
    public void handle(final Timeout timeout, final BatteryStateData stateData) {
        LOG.info("Vehicle timeout occurred.");
        LOG.debug("Timeout Id: {0}", timeout.getTimeoutId());

        if (stateData.isProcessingSettingsJob()) {
            LOG.info("Error report and state report is sent. Job aborts.");

            mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDTIMEOUT);

            // The error report has already gone out with the state as it was. The transaction id
            // is then cleared, so the following state report carries none.
            stateData.setTransactionId(null);
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDTIMEOUT);
            stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
            mReportSender.stateReport().send(stateData);

            // Set-settings data may be absent; the timeout flag is recorded only when it exists.
            if (stateData.getSetSettingsData() != null) {
                stateData.getSetSettingsData().setTimeoutOccurred(true);
            }
            // The job is removed last, after both reports are sent, using this handler's class as
            // the argument.
            stateData.removeCurrentJob(this.getClass());
        }
    }
}
