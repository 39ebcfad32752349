/*
 * Debounces incoming battery charging monitor values and evaluates them when values stop arriving
 * for the debouncing period, or whenever the cyclic report timer fires. Each received-values event
 * restarts one self-sent debouncing event; only the first event of a burst arms the report timer,
 * and mTimeoutStarted records that it is armed. Evaluation sends state and error reports. Valid
 * monitor data is applied and reported only when isNewDataFromVehicleAvailable says so, while
 * invalid data is always applied and reported. After debouncing, both timers are cleared and the
 * monitor data on BatteryStateData is dropped, so the next burst starts fresh.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.constants.PubSubConstants;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.MonitorChargingBatteryData;
import onlineservices.rbc.event.BatteryChargingMonitorValuesReceivedEvent;
import onlineservices.rbc.event.debouncing.BatteryChargingMonitorDebouncingEvent;
import onlineservices.rbc.event.debouncing.BatteryChargingMonitorReportEvent;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.MonitoringErrorCodeComparator;
import onlineservices.rbc.reports.ReportSender;

/**
 * Evaluates the Battery Charging Monitor data after debouncing or in the cyclic report interval.
 * If the data is invalid, it is applied to the internal representation anyway, an error report is sent
 * while battery charging is active, and a state report is sent.
 */
public class BatteryChargingMonitorHandler implements EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(BatteryChargingMonitorHandler.class);
    private final SelfSender mSelfSender;
    private final ReportSender mReportSender;
    /**
     * True from the first received-values event until a debouncing event disables the timers.
     * Later values in the same burst therefore do not schedule the report event again; the report
     * event re-arms itself instead.
     */
    private boolean mTimeoutStarted;

    public BatteryChargingMonitorHandler(SelfSender selfSender, ReportSender reportSender) {
        this.mSelfSender = selfSender;
        this.mReportSender = reportSender;
    }

    @Override
    public void handle(Object obj, Bundle source, BatteryStateData stateData) {
        if (obj instanceof BatteryChargingMonitorValuesReceivedEvent) {
            LOG.debug("Received object: {0} is instance of BatteryChargingMonitorValuesReceivedEvent", obj);
            // Only reschedules timers. The received values are evaluated later, when one of the
            // two timer events arrives.
            handleTimeouts();
        } else if (obj instanceof BatteryChargingMonitorDebouncingEvent) {
            LOG.debug("Received object: {0} is instance of BatteryChargingMonitorDebouncingEvent", obj);
            // Evaluation must come before the reset, because resetBatteryChargingMonitorStateData
            // nulls the monitor data and evaluateData would then only log an error.
            evaluateData(stateData);
            disableTimeouts();
            resetBatteryChargingMonitorStateData(stateData);
        } else if (obj instanceof BatteryChargingMonitorReportEvent) {
            LOG.debug("Received object: {0} is instance of BatteryChargingMonitorReportEvent", obj);
            // The report event neither clears the debouncing timer nor drops the monitor data.
            // While values keep arriving, a state can therefore be evaluated at each report
            // interval and again when debouncing finally fires.
            evaluateData(stateData);
            // Re-arming the report event makes it fire cyclically for as long as the debouncing
            // event keeps being postponed.
            resetLastReportSentTimeout();
        } else {
            LOG.error("Invalid event received. Ignoring. Received event {0} ", obj.getClass().getSimpleName());
        }
    }

    private void handleTimeouts() {
        // Removing the pending debouncing event before sending it again restarts the debouncing
        // period. It thus fires only after BATTERY_CHARGING_MONITOR_DEBOUNCING_TIMEOUT has passed
        // with no new values.
        mSelfSender.removeEvent(BatteryChargingMonitorDebouncingEvent.INSTANCE);
        mSelfSender.sendRemovableEvent(BatteryChargingMonitorDebouncingEvent.INSTANCE, TimeoutConstants.BATTERY_CHARGING_MONITOR_DEBOUNCING_TIMEOUT);
        if (!mTimeoutStarted) {
            mSelfSender.sendRemovableEvent(BatteryChargingMonitorReportEvent.INSTANCE, TimeoutConstants.BATTERY_CHARGING_MONITOR_REPORT_TIMEOUT);
            mTimeoutStarted = true;
        }
    }

    private void disableTimeouts() {
        mSelfSender.removeEvent(BatteryChargingMonitorDebouncingEvent.INSTANCE);
        mSelfSender.removeEvent(BatteryChargingMonitorReportEvent.INSTANCE);
        // Clearing the flag lets the next received value start a new report cycle.
        mTimeoutStarted = false;
    }

    private void resetLastReportSentTimeout() {
        mSelfSender.removeEvent(BatteryChargingMonitorReportEvent.INSTANCE);
        mSelfSender.sendRemovableEvent(BatteryChargingMonitorReportEvent.INSTANCE, TimeoutConstants.BATTERY_CHARGING_MONITOR_REPORT_TIMEOUT);
    }
    
    private void evaluateData(BatteryStateData stateData) {
        // Null after resetBatteryChargingMonitorStateData and before new monitor data is set; in
        // that case no report is sent.
        if (stateData.getMonitorChargingBatteryData() != null) {
            if (isMonitoringDataValid(stateData)) {
                LOG.debug("Data is valid, processing");
                MonitorChargingBatteryData monitorChargingBatteryData = stateData.getMonitorChargingBatteryData();

                if (monitorChargingBatteryData.isNewDataFromVehicleAvailable(stateData)) {
                    // Determined before the received data is applied, so that stateData's stored
                    // ChargingProcessInformation still holds the values from before this
                    // evaluation for the SOC comparison.
                    TTRBCCOChargingStateReportV4.UpdateReason updateReason = determineUpdateReason(stateData);

                    boolean newDataToSend = monitorChargingBatteryData.applyDataFromVehicleToStateData(stateData);
                    // Notification error reports are sent even when applying the data yields
                    // nothing new for a state report.
                    sendErrorReportIfNotificationPresent(stateData, monitorChargingBatteryData);

                    if (newDataToSend) {
                        LOG.debug("Sending state report due to update reason: " + updateReason);
                        stateData.setUpdateReason(updateReason);
                        mReportSender.stateReport().send(stateData);
                    } else {
                        LOG.debug("No changes in data (ignoring SOC), sending report aborted");
                    }
                } else {
                    LOG.debug("No changes in data, sending report aborted");
                }
            } else {
                // Invalid data is still written to the state, part by part, without the new-data
                // check that the valid path uses.
                applyNewDataToBatteryStateData(stateData);

                stateData.setTransactionId(null)
                        .setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);

                // Checked after applying, but isBatteryChargingActive prefers the charge state in
                // the received monitor data over the stored one.
                if (isBatteryChargingActive(stateData)) {
                    LOG.debug("Sending error report. Showing the invalid data before fixing incorrect values: " + stateData);
                    mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDUNKNOWN);
                }
                // In the invalid path the state report is sent every time, whether or not an error
                // report went out.
                mReportSender.stateReport().send(stateData);
            }
        } else {
            LOG.error("No data available in monitorChargingBatteryData");
        }
    }

    /**
     * Maps the current notifications to error codes and drops those with no mapping. If any codes
     * remain, it sends one error report per code in comparator order and then stores the last code
     * on stateData for the state report that follows. Example: two notifications mapping to codes
     * A and B, sorted as [A, B], give error reports A then B and store B.
     */
    private void sendErrorReportIfNotificationPresent(BatteryStateData stateData, MonitorChargingBatteryData monitorChargingBatteryData) {
        Optional<Notifications> notifications = monitorChargingBatteryData.getCurrentNotifications();
        boolean areNotificationsPresent = notifications.isPresent();
        if (areNotificationsPresent) {
            LOG.debug("Notifications found: " + notifications.get());
            // The notification set inside a present Notifications may itself be null; it is
            // wrapped so that this case only logs.
            Optional<Set<Notification>> availableNotifications = Optional.ofNullable(notifications.get().getNotifications());
            boolean areAvailableNotificationsPresent = availableNotifications.isPresent();
            if (areAvailableNotificationsPresent) {
                List<ErrorCode> errorCodes = extractErrorCodesFromNotifications(notifications.get().getNotifications());
                if (!errorCodes.isEmpty()) {
                    sortErrorCodesByPriority(errorCodes);
                    sendErrorReports(errorCodes, stateData);
                    storeHighestPriorityErrorCode(stateData, errorCodes);
                }
            }  else {
                LOG.debug("Available notifications are empty:{0}", areAvailableNotificationsPresent);
            }
        } else {
            LOG.debug("Notifications not found:{0}", areNotificationsPresent);
        }
    }

    /**
     * Notifications mapping to the same error code each add an entry, so that code is reported
     * more than once.
     */
    private List<ErrorCode> extractErrorCodesFromNotifications(Set<Notification> notifications) {
        List<ErrorCode> errorCodes = new ArrayList<>();

        for (Notification notification : notifications) {
            ErrorCode.forNotification(notification).ifPresent(errorCodes::add);
        }

        return errorCodes;
    }
    private void sendErrorReports(List<ErrorCode> errorCodes, BatteryStateData batteryStateData) {
        for (ErrorCode errorCode : errorCodes) {
            mReportSender.errorReport().send(batteryStateData, errorCode);
            LOG.debug("Sending error report with error code: " + errorCode +
                   ". Full state: " + batteryStateData);
        }
    }

    private void sortErrorCodesByPriority(List<ErrorCode> errorCodes) {
        // storeHighestPriorityErrorCode takes the last element as the highest priority, so this
        // ordering must place it last.
        errorCodes.sort(new MonitoringErrorCodeComparator());
    }

    private void storeHighestPriorityErrorCode(BatteryStateData batteryStateData, List<ErrorCode> sortedErrorCodes) {
        // The caller checks that the list is not empty, so index size() - 1 is at least 0.
        ErrorCode highestPriorityErrorCode = sortedErrorCodes.get(sortedErrorCodes.size() - 1);
        LOG.debug("Storing the highest priority ErrorCode for StateReport: " + highestPriorityErrorCode);
        batteryStateData.setErrorCode(highestPriorityErrorCode);
    }

    /**
     * The charge state from the received monitor data takes precedence. Only when that is absent
     * does the stored ChargingProcessInformation decide, and a null stored value counts as not
     * active.
     */
    private boolean isBatteryChargingActive(BatteryStateData stateData) {
        Optional<ChargingProcessInformation> currentMonitorChargingProcessInformation = stateData.getMonitorChargingBatteryData().getCurrentChargingProcessInformation();
        final boolean result;
        if (currentMonitorChargingProcessInformation.isPresent()) {
            result = PubSubConstants.RBC_BATTERY_CHARGING_ACTIVE_STATES.contains(currentMonitorChargingProcessInformation.get().getCurrentChargeState());
            LOG.debug("isBatteryChargingActive is " + result + " based on CurrentChargingProcessInformation from MonitorChargingBatteryData.");
        } else {
            ChargingProcessInformation chargingProcessInformation = stateData.getChargingProcessInformation();
            result = chargingProcessInformation != null && PubSubConstants.RBC_BATTERY_CHARGING_ACTIVE_STATES.contains(chargingProcessInformation.getCurrentChargeState());
            LOG.debug("isBatteryChargingActive is " + result + " based on ChargingProcessInformation from BatteryStateData.");
        }

        return result;
    }

    /**
     * Each part counts as valid when it is absent, so monitor data with no parts at all passes
     * validation.
     */
    private boolean isMonitoringDataValid(BatteryStateData stateData) {
        Optional<ImmediateActions> optionalImmediateActions = stateData.getMonitorChargingBatteryData().getCurrentImmediateActions();
        Optional<EstimatedCruisingRange> optionalEstimatedCruisingRange = stateData.getMonitorChargingBatteryData().getCurrentEstimatedCruisingRange();
        Optional<ChargingProcessInformation> optionalChargingProcessInformation = stateData.getMonitorChargingBatteryData().getCurrentChargingProcessInformation();

        return (!optionalImmediateActions.isPresent() || RbcValidator.ImmediateActionsValidator.isImmediateActionsValid(optionalImmediateActions.get()))
                && (!optionalEstimatedCruisingRange.isPresent() || RbcValidator.EstimatedCruisingRangeValidator.isEstimatedCruisingRangeValid(optionalEstimatedCruisingRange.get()))
                && (!optionalChargingProcessInformation.isPresent() || RbcValidator.ChargingProcessInformationValidator.isChargingProcessInformationValid(optionalChargingProcessInformation.get()));
    }

    /**
     * Each present part overwrites its fields on stateData independently; absent parts leave the
     * stored fields unchanged.
     */
    private void applyNewDataToBatteryStateData(BatteryStateData stateData) {
        Optional<ImmediateActions> optionalImmediateActions = stateData.getMonitorChargingBatteryData().getCurrentImmediateActions();
        Optional<EstimatedCruisingRange> optionalEstimatedCruisingRange = stateData.getMonitorChargingBatteryData().getCurrentEstimatedCruisingRange();
        Optional<ChargingProcessInformation> optionalChargingProcessInformation = stateData.getMonitorChargingBatteryData().getCurrentChargingProcessInformation();

        optionalImmediateActions.ifPresent(
                immediateActions -> RbcBatteryStateFieldsApplier.applyImmediateActions(immediateActions, stateData));
        optionalEstimatedCruisingRange.ifPresent(
                estimatedCruisingRange -> RbcBatteryStateFieldsApplier.applyEstimatedCruisingRange(estimatedCruisingRange, stateData));
        optionalChargingProcessInformation.ifPresent(
                chargingProcessInformation -> RbcBatteryStateFieldsApplier.applyChargingProcessInformation(chargingProcessInformation, stateData));
    }

    /**
     * Example: a received charge state of CHARGING_HV_BATTERY gives CHARGING. Any other state with
     * a stored SOC of 40 and a received SOC of 42 also gives CHARGING. SOC 42 against 42, or no
     * received process information, gives OTHER.
     */
    private TTRBCCOChargingStateReportV4.UpdateReason determineUpdateReason(BatteryStateData stateData) {
        TTRBCCOChargingStateReportV4.UpdateReason result = TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER;
        Optional<ChargingProcessInformation> optionalChargingProcessInformation = stateData.getMonitorChargingBatteryData().getCurrentChargingProcessInformation();

        if (optionalChargingProcessInformation.isPresent()){
            ChargingProcessInformation receivedChargingProcessInformation = optionalChargingProcessInformation.get();
            if (receivedChargingProcessInformation.getCurrentChargeState() == ChargingProcessInformation.CurrentChargeState.CHARGING_HV_BATTERY) {
                result = TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CHARGING;
            } else {
                ChargingProcessInformation currentChargingProcessInformation = stateData.getChargingProcessInformation();
                if (isStateOfChargeIncreasing(currentChargingProcessInformation, receivedChargingProcessInformation) ) {
                    result = TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CHARGING;
                }
            }
        }

        return result;
    }

    private boolean isStateOfChargeIncreasing(ChargingProcessInformation oldChargingProcessInformation, ChargingProcessInformation newChargingProcessInformation) {

        final boolean result;
        if (oldChargingProcessInformation == null || oldChargingProcessInformation.getCurrentSoc() == null || newChargingProcessInformation.getCurrentSoc() == null) {
            // Covers initialization and when no SOC was stated in one of the information indicated
            result = false;
        } else {
            long oldSoc = oldChargingProcessInformation.getCurrentSoc();
            long newSoc = newChargingProcessInformation.getCurrentSoc();
            // Strictly greater, so an unchanged SOC does not count as increasing.
            result = newSoc > oldSoc;
        }

        return result;
    }

    private void resetBatteryChargingMonitorStateData(BatteryStateData stateData) {
        // Leaves evaluateData on its null branch until new monitor data is stored.
        stateData.setMonitorChargingBatteryData(null);
    }

}
