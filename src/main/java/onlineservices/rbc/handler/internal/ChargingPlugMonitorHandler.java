/*
 * Debounces charging plug monitor values with two self-sent timer events. Each new-value event
 * restarts the debouncing timer, and the first value of a burst arms the report timer, tracked by
 * mTimeoutsStarted. Both timers send a plug report built from the plug in the settings data: the
 * report timer then re-arms itself, and the debouncing timer clears both. When the plug fails
 * validation while charging is active, an error report with APP_RBC_FAILEDUNKNOWN comes before the
 * plug report.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.constants.PubSubConstants;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.ChargingPlugDebouncingTimeout;
import onlineservices.rbc.event.ChargingPlugMonitorNewValueReceived;
import onlineservices.rbc.event.ChargingPlugReportSendTimeout;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

/**
 * Handles timeouts and plug report sending logic.
 */
public class ChargingPlugMonitorHandler implements EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(ChargingPlugMonitorHandler.class);

    private final SelfSender mSelfSender;
    private final ReportSender mReportSender;
    /**
     * Set by the first new value of a burst and cleared when debouncing fires, so that only the
     * first value schedules the report timer.
     */
    private boolean mTimeoutsStarted;

    public ChargingPlugMonitorHandler(SelfSender selfSender, ReportSender reportSender) {
        mTimeoutsStarted = false;
        mSelfSender = selfSender;
        mReportSender = reportSender;
    }

    @Override
    public void handle(Object eventReceived, Bundle source, BatteryStateData stateData) {
        LOG.debug("Received an event: {0} ", eventReceived.getClass().getSimpleName());

        if (eventReceived instanceof ChargingPlugReportSendTimeout) {
            LOG.debug("Received event: {0} is instance of ChargingPlugReportSendTimeout", eventReceived.getClass().getSimpleName());
            sendReport(stateData);
            // Re-arming after sending keeps plug reports going at the report interval while new
            // values keep postponing debouncing.
            resetLastReportSendTimeout();
        } else if (eventReceived instanceof ChargingPlugDebouncingTimeout) {
            LOG.debug("Received event: {0} is instance of ChargingPlugDebouncingTimeout", eventReceived.getClass().getSimpleName());
            sendReport(stateData);
            // Sending comes before disabling, and disabling also resets the flag, so the next new
            // value begins a new burst.
            disableTimeouts();
        } else if (eventReceived instanceof ChargingPlugMonitorNewValueReceived) {
            LOG.debug("Received event: {0} is instance of ChargingPlugMonitorNewValueReceived", eventReceived.getClass().getSimpleName());
            handleTimeouts();
        } else {
            LOG.error("Invalid event received. Ignoring. Received event {0} ", eventReceived.getClass().getSimpleName());
        }
    }

    private void handleTimeouts() {
        // Removing the pending debouncing event and sending it again restarts the debouncing
        // period on every new value.
        mSelfSender.removeEvent(ChargingPlugDebouncingTimeout.INSTANCE);
        mSelfSender.sendRemovableEvent(ChargingPlugDebouncingTimeout.INSTANCE, TimeoutConstants.CHARGING_PLUG_DEBOUNCING_TIMEOUT);

        if (!mTimeoutsStarted) {
            mSelfSender.sendRemovableEvent(ChargingPlugReportSendTimeout.INSTANCE,
                    TimeoutConstants.CHARGING_PLUG_REPORT_SENT_TIMEOUT);
            mTimeoutsStarted = true;
        }
    }

    private void disableTimeouts() {
        mSelfSender.removeEvent(ChargingPlugReportSendTimeout.INSTANCE);
        mSelfSender.removeEvent(ChargingPlugDebouncingTimeout.INSTANCE);
        mTimeoutsStarted = false;
    }

    private void resetLastReportSendTimeout() {
        mSelfSender.removeEvent(ChargingPlugReportSendTimeout.INSTANCE);
        mSelfSender.sendRemovableEvent(ChargingPlugReportSendTimeout.INSTANCE,
                TimeoutConstants.CHARGING_PLUG_REPORT_SENT_TIMEOUT);
    }

    /**
     * The error code is set before both reports, so the plug report sent afterwards carries it
     * too. It is cleared after that send, so later reports do not carry it.
     */
    private void sendReport(BatteryStateData stateData) {
        // A null plug in the settings data is not applied, but the validity check below still
        // reads that same settings value.
        applyChargingPlug(stateData);
        boolean errorReportSent = shouldSendErrorReport(stateData);
        if (errorReportSent) {
            stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDUNKNOWN);
            sendErrorReports(stateData);
        }
        sendPlugReport(stateData);
        if (errorReportSent) {
            stateData.setErrorCode(null);
        }
    }

    private void applyChargingPlug(BatteryStateData stateData) {
        ChargingPlug chargingPlug = stateData.getSetSettingsData().getChargingPlug();
        if (chargingPlug != null) {
            RbcBatteryStateFieldsApplier.applyChargingPlug(chargingPlug, stateData);
        }
    }

    private void sendPlugReport(BatteryStateData stateData) {
        LOG.debug("Sending plug report");
        mReportSender.plugReport().send(stateData);
    }

    private void sendErrorReports(BatteryStateData stateData) {
        LOG.debug("Sending error report.");
        // stateData is shared, so the transaction id also stays cleared for the plug report that
        // follows.
        stateData.setTransactionId(null);
        mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDUNKNOWN);
    }

    /**
     * Because of short-circuiting, the charge state is read only when the plug is invalid.
     * stateData must then hold ChargingProcessInformation, as it is read here without a null
     * check.
     */
    private boolean shouldSendErrorReport(BatteryStateData stateData) {
        // send error report only if plug state is not valid and battery charging process is active
        return !RbcValidator.ChargingPlugValidator.isChargingPlugValid(stateData.getSetSettingsData().getChargingPlug())
                && isBatteryChargingActive(stateData.getChargingProcessInformation().getCurrentChargeState());
    }

    private boolean isBatteryChargingActive(final ChargingProcessInformation.CurrentChargeState currentChargeState) {
        return PubSubConstants.RBC_BATTERY_CHARGING_ACTIVE_STATES.contains(currentChargeState);
    }
}
