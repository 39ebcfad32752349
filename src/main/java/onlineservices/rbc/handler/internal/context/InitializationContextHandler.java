/*
 * Runs the initialization phase: it sends a plug report, a settings report and a state report
 * through the ReportSender, and calls finishInitialization on the BatteryStateData once all three
 * are marked as sent. The plug and settings reports go out as soon as their data arrives, after
 * their pending timeout events are removed. The state report waits until estimated cruising range,
 * charging process information and immediate actions have all been received, in any order. All
 * progress lives in one InitializationData, whose flags are only ever set to true, so one instance
 * covers one initialization.
 */
package onlineservices.rbc.handler.internal.context;

import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.InitializationPlugReportTimeout;
import onlineservices.rbc.event.InitializationSettingsReportTimeout;
import onlineservices.rbc.event.InitializationStateReportTimeout;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class InitializationContextHandler {

    private static final Logger LOG = LoggerUtil.getLogger(InitializationContextHandler.class);
    private final SelfSender mSelfSender;
    private final ReportSender mReportSender;

    private final InitializationData mInitializationData = new InitializationData();

    public InitializationContextHandler(
            final SelfSender selfSender,
            final ReportSender reportSender) {

        mSelfSender = selfSender;
        mReportSender = reportSender;
    }

    public void handleReceivedChargingPlug(BatteryStateData stateData) {
        // Removing the plug report timeout first keeps the scheduled timeout event from firing for
        // a report that is being sent now.
        mSelfSender.removeEvent(InitializationPlugReportTimeout.INSTANCE);
        // The error code is cleared so the plug report goes out without an error from earlier
        // processing.
        stateData.setErrorCode(null);
        LOG.debug("Attempting to send settings report.");

        sendPlugReport(stateData);
    }

    public void handleReceivedImmediateChargingOptions(BatteryStateData stateData) {
        mSelfSender.removeEvent(InitializationSettingsReportTimeout.INSTANCE);
        stateData.setErrorCode(null);
        LOG.debug("Attempting to send settings report.");

        sendSettingsReport(stateData);
    }

    public void handleReceivedEstimatedCruisingRange(BatteryStateData stateData) {
        // Each of the three data handlers marks its own flag and then runs the same readiness
        // check, so whichever piece arrives last triggers the state report.
        mInitializationData.markEstimatedCruisingRangeAsReceived();
        sendStateReportIfDataReady(stateData);
    }

    public void handleReceivedChargingProcessInformation(BatteryStateData stateData) {
        mInitializationData.markChargingProcessInformationAsReceived();
        sendStateReportIfDataReady(stateData);
    }

    public void handleReceivedImmediateActions(BatteryStateData stateData) {
        mInitializationData.markImmediateActionsAsReceived();
        sendStateReportIfDataReady(stateData);
    }

    public void sendSettingsReport(BatteryStateData stateData) {
        mReportSender.settingsReport().send(stateData);
        // The flag is set only after send returns, so if send throws, the settings report still
        // counts as not sent.
        mInitializationData.markSettingsReportAsSent();

        removeCurrentJobIfAllReportsSent(stateData);
    }

    public void sendPlugReport(BatteryStateData stateData) {
        mReportSender.plugReport().send(stateData);
        mInitializationData.markPlugReportAsSent();

        removeCurrentJobIfAllReportsSent(stateData);
    }

    public void sendStateReport(BatteryStateData stateData) {
        mReportSender.stateReport().send(stateData);
        mInitializationData.markStateReportAsSent();

        removeCurrentJobIfAllReportsSent(stateData);
    }

    private void sendStateReportIfDataReady(BatteryStateData stateData) {
        // Both conditions are needed: the three data flags make the report complete, and the sent
        // flag stops data that arrives again later from sending a second state report through this
        // path.
        if (isDataForStateReportReady() && !mInitializationData.isStateReportSent()) {
            LOG.debug("Attempting to send state report.");
            // The state report timeout is removed only when the report is actually sent here; on
            // the else branch it stays scheduled.
            mSelfSender.removeEvent(InitializationStateReportTimeout.INSTANCE);
            // If the collected data fail areDataForInitializationStateReportValid, the report is
            // still sent, but it carries APP_RBC_FAILEDUNKNOWN; if they pass, any earlier error
            // code is cleared.
            stateData.setErrorCode(
                    stateData.areDataForInitializationStateReportValid()
                            ? null
                            : ErrorCode.APP_RBC_FAILEDUNKNOWN);

            stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
            sendStateReport(stateData);
        } else {
            LOG.debug("Data for state report not ready or report already sent. DataForStateReportReady: {0}, isStateReportSent: {1}.", isDataForStateReportReady(),
                    mInitializationData.isStateReportSent());
        }
    }

    private void removeCurrentJobIfAllReportsSent(BatteryStateData stateData) {
        // All three sent flags must be true; the send method that completes the set, whatever the
        // order, calls finishInitialization, and any send after that calls it again.
        if (mInitializationData.isSettingsReportSent() &&
                mInitializationData.isStateReportSent() && mInitializationData.isPlugReportSent()) {

            stateData.finishInitialization(getClass());
        }
    }

    private boolean isDataForStateReportReady() {
        return mInitializationData.isEstimatedCruisingRangeReceived() &&
                mInitializationData.isChargingProcessInformationReceived()
                && mInitializationData.isImmediateActionsReceived();
    }

    /**
     * Six flags start false and have only setters to true, so nothing here can undo a sent or
     * received mark.
     */
    private static class InitializationData {
        private boolean mStateReportSent;
        private boolean mSettingsReportSent;
        private boolean mPlugReportSent;
        private boolean mEstimatedCruisingRangeReceived;
        private boolean mChargingProcessInformationReceived;
        private boolean mImmediateActionsReceived;

        boolean isStateReportSent() {
            return mStateReportSent;
        }

        void markStateReportAsSent() {
            mStateReportSent = true;
        }

        boolean isSettingsReportSent() {
            return mSettingsReportSent;
        }

        void markSettingsReportAsSent() {
            mSettingsReportSent = true;
        }

        boolean isPlugReportSent() {
            return mPlugReportSent;
        }

        void markPlugReportAsSent() {
            mPlugReportSent = true;
        }

        boolean isEstimatedCruisingRangeReceived() {
            return mEstimatedCruisingRangeReceived;
        }

        void markEstimatedCruisingRangeAsReceived() {
            mEstimatedCruisingRangeReceived = true;
        }

        boolean isChargingProcessInformationReceived() {
            return mChargingProcessInformationReceived;
        }

        void markChargingProcessInformationAsReceived() {
            mChargingProcessInformationReceived = true;
        }

        boolean isImmediateActionsReceived() {
            return mImmediateActionsReceived;
        }

        void markImmediateActionsAsReceived() {
            mImmediateActionsReceived = true;
        }
    }
}
