/*
 * Debounces incoming charging-settings monitor values and turns each settled burst into a settings
 * report. A new-value event restarts a short debouncing timer. The first value of a burst also
 * starts a longer report timer. When either timer fires, the state is evaluated: the immediate
 * charging options from the set-settings data are applied, a settings report is sent with an error
 * code derived from notifications and option validity, and that code is then cleared. The report
 * timer re-arms itself after each report, so a steady stream of values still yields periodic
 * reports. When the debouncing timer fires, it ends the burst by cancelling both timers and
 * resetting the started flag.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.util.Optional;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.ChargingSettingsDebouncingTimeout;
import onlineservices.rbc.event.ChargingSettingsMonitorNewValueReceived;
import onlineservices.rbc.event.ChargingSettingsReportSendTimeout;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class ChargingSettingsMonitorHandler implements EventHandler<BatteryStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(ChargingSettingsMonitorHandler.class);
    private final SelfSender mSelfSender;
    private final ReportSender mReportSender;
    /**
     * True from the first new value of a burst until debouncing fires. It keeps the report timer
     * from being re-armed on every value, so a continuous stream cannot postpone the periodic
     * report indefinitely.
     */
    private boolean mTimeoutsStarted = false;
    public ChargingSettingsMonitorHandler(final SelfSender selfSender, final ReportSender reportSender) {
        mSelfSender = selfSender;
        mReportSender = reportSender;
    }

    @Override
    public void handle(Object event, Bundle data, BatteryStateData stateData) {
        LOG.debug("Received an event: {0} ", event.getClass().getSimpleName());
        // Only the report timer is re-armed here; the debouncing timer stays pending, so the burst
        // is still closed later by its own evaluation.
        if (event instanceof ChargingSettingsReportSendTimeout) {
            evaluate(stateData);
            resetLastReportSendTimeout();
        } else if (event instanceof ChargingSettingsDebouncingTimeout) {
            evaluate(stateData);
            disableTimeouts();
        } else if (event instanceof ChargingSettingsMonitorNewValueReceived) {
            handleTimeouts();
        } else {
            LOG.error("Invalid event received. Ignoring. Received event {0} ", event.getClass().getSimpleName());
        }
    }

    private void handleTimeouts() {
        // Removing before re-sending restarts the debounce window. With values arriving more often
        // than the window, the debounce keeps being pushed back, and only the report timer fires
        // during the burst.
        mSelfSender.removeEvent(ChargingSettingsDebouncingTimeout.INSTANCE);
        mSelfSender.sendRemovableEvent(ChargingSettingsDebouncingTimeout.INSTANCE, TimeoutConstants.CHARGING_SETTINGS_DEBOUNCING_TIMEOUT);
        if (!mTimeoutsStarted) {
            mSelfSender.sendRemovableEvent(ChargingSettingsReportSendTimeout.INSTANCE, TimeoutConstants.CHARGING_SETTINGS_REPORT_SENT_TIMEOUT);
            mTimeoutsStarted = true;
        }
    }

    /**
     * Cancelling the pending report timer keeps a second report from following the burst's final
     * one. Resetting the flag lets the next value start a fresh report timer.
     */
    private void disableTimeouts() {
        mSelfSender.removeEvent(ChargingSettingsReportSendTimeout.INSTANCE);
        mSelfSender.removeEvent(ChargingSettingsDebouncingTimeout.INSTANCE);
        mTimeoutsStarted = false;
    }

    /**
     * The old report timeout is removed first, so only one is queued at a time.
     */
    private void resetLastReportSendTimeout() {
        mSelfSender.removeEvent(ChargingSettingsReportSendTimeout.INSTANCE);
        mSelfSender.sendRemovableEvent(ChargingSettingsReportSendTimeout.INSTANCE, TimeoutConstants.CHARGING_SETTINGS_REPORT_SENT_TIMEOUT);
    }

    /**
     * The options are applied before the error code is computed and the report is sent. The code
     * is cleared afterwards so it is not carried into later reports built from the same state.
     */
    private void evaluate(final BatteryStateData stateData) {
        applyImmediateChargingOptions(stateData);
        sendSettingsReportWithErrorCode(stateData);
        clearErrorCode(stateData);
    }

    private void clearErrorCode(BatteryStateData stateData) {
        stateData.setErrorCode(null);
    }

    private void applyImmediateChargingOptions(final BatteryStateData stateData) {
        ImmediateChargingOptions immediateChargingOptions = stateData.getSetSettingsData().getImmediateChargingOptions();
        RbcBatteryStateFieldsApplier.applyImmediateChargingOptions(immediateChargingOptions, stateData);
    }

    private void sendSettingsReportWithErrorCode(final BatteryStateData stateData) {
        ErrorCode errorCode = getErrorCodeIfPresent(stateData);
        LOG.debug("Sending settings report with error_code:{0}.", errorCode);

        stateData.setErrorCode(errorCode);
        // The transaction id is nulled, so this report carries none even if one was set earlier.
        stateData.setTransactionId(null);
        mReportSender.settingsReport().send(stateData);
    }

    /**
     * Returns APP_RBC_FAILEDUNKNOWN only when monitor data exists, it holds a current
     * notification, and the immediate charging options fail validation. In every other case it
     * returns null, which the caller still stores as the error code.
     */
    private ErrorCode getErrorCodeIfPresent(BatteryStateData stateData) {
        if (stateData.getMonitorChargingBatteryData() != null) {
            Optional<Notifications> notifications = stateData.getMonitorChargingBatteryData().getCurrentNotifications();
            boolean invalidChargingOptions = !RbcValidator.ImmediateChargingOptionsValidator.areImmediateChargingOptionsValid(stateData.getSetSettingsData().getImmediateChargingOptions());
            if (notifications.isPresent() && invalidChargingOptions) {
                LOG.debug("Notifications and invalidChargingOptions are present");
                return ErrorCode.APP_RBC_FAILEDUNKNOWN;
            }
        }
        return null;
    }
}
