/*
 * Processes a cloud request to change immediate charging settings, then checks the settings the
 * vehicle reports back. A TTRBCCTSetChargingSettingsV2 event records the transaction, assigns the
 * current job, and validates the request. A valid request is published to the vehicle with a
 * delayed timeout event; an invalid one is rejected with reports. A later
 * ModifySettingsDebouncingTimeoutEvent compares the options stored in the state data with those
 * last sent and reports success, a mismatch or invalid data. Every outcome except null received
 * options removes the current job; the sent options persist in a field between the two events.
 */
package onlineservices.rbc.handler.cloud;

import com.google.protobuf.Int32Value;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTSetChargingSettingsV2;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.constants.PubSubConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.SettingJobVehicleTimeout;
import onlineservices.rbc.event.debouncing.ModifySettingsDebouncingTimeoutEvent;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class SettingsJobHandler implements EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(SettingsJobHandler.class);

    private final MessageBroker mMessageBroker;
    private final ReportSender mReportSender;
    private final SelfSender mSelfSender;
    private final Duration mTimeout;
    private final PublishWithRetryHandler mPublishWithRetryHandler;

    /**
     * Options generated by the last sendRequestToCar and read when the debouncing event arrives.
     * While still null, wereOptionsSetToRequested returns true, so any valid received options
     * count as a match.
     */
    private ImmediateChargingOptions immediateChargingOptionsSentToCar;

    public SettingsJobHandler(
            MessageBroker messageBroker, ReportSender reportSender, SelfSender selfSender,
            Duration timeoutVehicleAfter, PublishWithRetryHandler publishWithRetryHandler
    ) {
        mMessageBroker = messageBroker;
        mReportSender = reportSender;
        mSelfSender = selfSender;
        mTimeout = timeoutVehicleAfter;
        mPublishWithRetryHandler = publishWithRetryHandler;
    }

    @Override
    public void handle(Object event, Bundle bundle, BatteryStateData stateData) {
        if (event instanceof TTRBCCTSetChargingSettingsV2) {
            TTRBCCTSetChargingSettingsV2 jobRequest = (TTRBCCTSetChargingSettingsV2) event;
            // The transaction id is stored before the job is assigned so that every report sent on
            // this path carries it.
            stateData.setTransactionId(jobRequest.getTransactionId());
            // The returned id is what the delayed SettingJobVehicleTimeout carries if the request
            // goes to the car.
            CloudJobData.TimeoutId timeoutId = stateData.assignCurrentJob(jobRequest);
            LOG.info("Checking SettingsJob preconditions.");
            LOG.debug("Handling SettingsJob jobRequest: {0}",
                    jobRequest.getClass().getSimpleName()
            );
            LOG.debug("Timeout started: {0}", timeoutId);

            // The emptiness check comes first because an empty request passes every per-field
            // validity check in jobRequestIsValid and would otherwise be sent.
            if (!isRequestEmpty(jobRequest) && jobRequestIsValid(jobRequest)) {
                sendRequestToCar(jobRequest, timeoutId, stateData);
            } else {
                handleInvalidRequest(stateData, jobRequest);
            }
        } else if (event instanceof ModifySettingsDebouncingTimeoutEvent) {

            ImmediateChargingOptions immediateChargingOptionsReceivedFromCar = stateData.getImmediateChargingOptions();

            // With null options, only an error is logged: no report is sent and the current job is
            // not removed.
            if (immediateChargingOptionsReceivedFromCar != null) {

                // Received options are validated before comparison, so invalid data leads to the
                // error and state reports, never to a mismatch report.
                if (isPubSubMsgModelValid(immediateChargingOptionsReceivedFromCar)) {

                    if (wereOptionsSetToRequested(immediateChargingOptionsReceivedFromCar, immediateChargingOptionsSentToCar)) {
                        LOG.debug("ImmediateChargingOptionsFromCar:{0} equals ImmediateChargingOptionsSentToCar:{1}",
                                immediateChargingOptionsReceivedFromCar, immediateChargingOptionsSentToCar);
                        sendSettingsReportOnSuccess(stateData);
                    } else {
                        LOG.debug("ImmediateChargingOptionsReceivedFromCar:{0} are different from immediateChargingOptionsSentToCar:{1}",
                                immediateChargingOptionsReceivedFromCar, immediateChargingOptionsSentToCar);
                        sendReportOnDataMismatch(stateData);
                    }
                } else {
                    LOG.debug("PubSubMsgModel isn't valid, immediateChargingOptionsReceivedFromCar:{0}",
                            immediateChargingOptionsReceivedFromCar);
                    sendReportOnInvalidData(stateData);
                }
            } else {
                LOG.error("ImmediateChargingOptionsReceivedFromCar are null.");
            }

        } else {
            LOG.error("Invalid event received. Ignoring. Received event {0} ",
                    event != null ? event.getClass()
                            .getName() : "null"
            );
        }
    }

    /**
     * Returns true when every option that was sent is echoed unchanged by the car. A sent value of
     * null is ignored. For example, if targetSoc 80 was sent and 80 came back, that field matches;
     * 70 coming back makes the whole result false.
     */
    private boolean wereOptionsSetToRequested(
            ImmediateChargingOptions receivedFromCar,
            ImmediateChargingOptions sentToCar
    ) {
        boolean result = true;

        if (sentToCar != null) {
            // This first call overwrites the initial true. The &= steps that follow still evaluate
            // all five fields rather than stopping at the first mismatch.
            result = wereOptionSetToRequested(
                    sentToCar.getTargetRangeKm(), receivedFromCar.getTargetRangeKm());

            result &= wereOptionSetToRequested(
                    sentToCar.getTargetSoc(), receivedFromCar.getTargetSoc());

            result &= wereOptionSetToRequested(
                    sentToCar.getAutoUnlockAc(), receivedFromCar.getAutoUnlockAc());

            result &= wereOptionSetToRequested(
                    sentToCar.getChargeModeSelection(), receivedFromCar.getChargeModeSelection());

            result &= wereOptionSetToRequested(
                    sentToCar.getMaxChargeCurrentAc(), receivedFromCar.getMaxChargeCurrentAc());

        }

        return result;
    }

    /**
     * A received value of null fails against a non-null sent value, because equals returns false
     * for a null argument.
     */
    private boolean wereOptionSetToRequested(Object sentToCar, Object receivedFromCar) {

        return sentToCar == null || sentToCar.equals(receivedFromCar);
    }

    private void sendReportOnDataMismatch(BatteryStateData stateData) {
        LOG.warn(
                "Data received from car is different than received from cloud. "
                        + "Data received from car: {0}"
                        + "Error report and settings report is sent. "
                        + "Job aborts.",
                stateData.getImmediateChargingOptions()
        );
        // A settings report is sent first, then the error report. After that the job is removed,
        // so later events no longer see it as current.
        mReportSender.settingsReport().send(stateData);
        mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDSYNCHERROR);
        stateData.removeCurrentJob(getClass());
    }

    private void sendReportOnInvalidData(BatteryStateData stateData) {
        LOG.warn(
                "Data received from car is invalid. "
                        + "{0}Error report and state report are sent. "
                        + "Job aborts.",
                stateData.getImmediateChargingOptions()
        );
        mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDUNKNOWN);
        // The transaction id is cleared and the error code and update reason are set before the
        // state report, so that report goes out with these values and not with the job's own
        // transaction.
        stateData.setTransactionId(null);
        stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDUNKNOWN);
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        mReportSender.stateReport().send(stateData);
        stateData.removeCurrentJob(getClass());
    }

    private void sendSettingsReportOnSuccess(BatteryStateData stateData) {
        // The job is removed only after the settings report has been sent.
        mReportSender.settingsReport().send(stateData);
        stateData.removeCurrentJob(getClass());
        LOG.info("Cloud request processed successfully. Settings report was sent.");
    }


    private void handleInvalidRequest(
            BatteryStateData stateData,
            TTRBCCTSetChargingSettingsV2 jobRequest
    ) {
        LOG.warn("Cloud job settings change request is empty or invalid. {0}"
                        + "Error report and settings report is sent. "
                        + "Job aborts.",
                jobRequest.getClass().getSimpleName()
        );
        // The error code is set before the settings report so that report carries the rejection.
        // The error report is then sent with the request's transaction id.
        stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDREJECTED);
        mReportSender.settingsReport().send(stateData);
        stateData.setTransactionId(jobRequest.getTransactionId());
        mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDREJECTED);
        stateData.removeCurrentJob(getClass());
    }

    private void sendRequestToCar(
            TTRBCCTSetChargingSettingsV2 jobRequest,
            CloudJobData.TimeoutId timeoutId,
            BatteryStateData stateData
    ) {

        // These options are kept in the field for comparison once the debouncing event arrives.
        immediateChargingOptionsSentToCar =
                SettingsGenerator.generateImmediateChargingOptions(jobRequest);

        LOG.info(
                "Vehicle update will be triggered on topic {0}. Sent Object is {1}",
                PubSubTopic.BatteryChargeManagement.Vehicle.UPDATE_IMMEDIATE_CHARGING_OPTIONS,
                immediateChargingOptionsSentToCar
        );
        // The timeout is scheduled before the publish, using the configured duration, and carries
        // the id returned by assignCurrentJob.
        mSelfSender.sendDelayed(new SettingJobVehicleTimeout(timeoutId), mTimeout);
        mPublishWithRetryHandler.publish(
                PubSubTopic.BatteryChargeManagement.Vehicle.UPDATE_IMMEDIATE_CHARGING_OPTIONS,
                immediateChargingOptionsSentToCar,
                stateData
        );
    }

    private boolean jobRequestIsValid(TTRBCCTSetChargingSettingsV2 jobRequest) {
        Int32Value targetSoc = jobRequest.getTargetSoc();
        TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC maxChargeCurrentAc = jobRequest.getMaxChargeCurrentAc();
        TTRBCCTSetChargingSettingsV2.AutoUnlockAC autoUnlockAc = jobRequest.getAutoUnlockAc();
        TTRBCCTSetChargingSettingsV2.ChargeModeSelection chargeModeSelection = jobRequest.getChargeModeSelection();
        Int32Value targetRange = jobRequest.getTargetRange();

        // Protobuf getters for message fields return a default instance rather than null, so
        // hasTargetSoc decides whether the field was sent. An absent value is accepted, and a
        // present value must lie within the inclusive minimum and maximum.
        boolean targetSocIsEmptyOrValid =
                targetSoc == null || !jobRequest.hasTargetSoc() || (
                        targetSoc.getValue() >= PubSubConstants.TARGET_SOC_MINIMUM
                                && targetSoc.getValue() <= PubSubConstants.TARGET_SOC_MAXIMUM
                );
        // The same rule applies to target range: absent is accepted, and a present value must lie
        // within the inclusive kilometre bounds.
        boolean targetRangeIsEmptyOrValid =
                targetRange == null || !jobRequest.hasTargetRange() || (
                        targetRange.getValue() >= PubSubConstants.TARGET_RANGE_KM_MINIMUM
                                && targetRange.getValue() <= PubSubConstants.TARGET_RANGE_KM_MAXIMUM
                );

        // Each enum field is accepted if it equals the default-instance value, which means not
        // set, or if it is anything other than its INVALID constant.
        boolean maxChargeCurrentAcIsEmptyOrValid =
                maxChargeCurrentAc.getNumber() == TTRBCCTSetChargingSettingsV2.getDefaultInstance()
                        .getMaxChargeCurrentAcValue()
                        || maxChargeCurrentAc != TTRBCCTSetChargingSettingsV2.MaxChargeCurrentAC.MAX_CHARGE_CURRENT_AC_INVALID;
        boolean autoUnlockAcIsEmptyOrValid =
                autoUnlockAc.getNumber() == TTRBCCTSetChargingSettingsV2.getDefaultInstance()
                        .getAutoUnlockAcValue()
                        || autoUnlockAc != TTRBCCTSetChargingSettingsV2.AutoUnlockAC.AUTO_UNLOCK_AC_INVALID;
        boolean chargeModeSelectionIsEmptyOrValid =
                chargeModeSelection.getNumber() == TTRBCCTSetChargingSettingsV2.getDefaultInstance()
                        .getChargeModeSelectionValue()
                        || chargeModeSelection != TTRBCCTSetChargingSettingsV2.ChargeModeSelection.CHARGE_MODE_SELECTION_INVALID;

        // All five checks must hold for the request to be sent to the car.
        return targetSocIsEmptyOrValid
                && targetRangeIsEmptyOrValid
                && maxChargeCurrentAcIsEmptyOrValid
                && autoUnlockAcIsEmptyOrValid
                && chargeModeSelectionIsEmptyOrValid;
    }

    /**
     * A request counts as empty when neither wrapper field is present and all three enum numbers
     * equal those of the default instance.
     */
    private boolean isRequestEmpty(TTRBCCTSetChargingSettingsV2 jobRequest) {

        return (!jobRequest.hasTargetSoc()
                && !jobRequest.hasTargetRange()
                && jobRequest.getAutoUnlockAcValue() == TTRBCCTSetChargingSettingsV2.getDefaultInstance()
                .getAutoUnlockAcValue()
                && jobRequest.getMaxChargeCurrentAcValue() == TTRBCCTSetChargingSettingsV2.getDefaultInstance()
                .getMaxChargeCurrentAcValue()
                && jobRequest.getChargeModeSelectionValue() == TTRBCCTSetChargingSettingsV2.getDefaultInstance()
                .getChargeModeSelectionValue());
    }

    /**
     * The check is delegated to RbcValidator, and the result is logged together with the options
     * it checked.
     */
    private boolean isPubSubMsgModelValid(ImmediateChargingOptions immediateChargingOptionsReceivedFromCar) {
        boolean valid = RbcValidator.ImmediateChargingOptionsValidator.areImmediateChargingOptionsValid(
                immediateChargingOptionsReceivedFromCar);
        LOG.debug("PubSubMsgModel is {0} due to validation of immediateChargingOptions that was received: {1}", valid,
                immediateChargingOptionsReceivedFromCar);
        return valid;
    }
}
