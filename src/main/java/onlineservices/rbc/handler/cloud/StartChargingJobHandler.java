/*
 * Validates a backend start-charging job against the vehicle state held in BatteryStateData. When
 * the job passes, it publishes an immediate-actions request to the vehicle. handle checks the
 * preconditions in a fixed order, and the first check that fails decides the error code; that
 * failure sends an error report and a state report and drops the current job. A charge state that
 * is not yet ready parks the job in a snapshot and schedules a removable timeout. Either
 * reprocessReducedStartChargingPreconditions resumes the job by redoing only the external power
 * check, or the timeout event fails it. On success the expected vehicle answer is stored in the
 * start-charging context, and vehicle-timeout and wait events are scheduled.
 */
package onlineservices.rbc.handler.cloud;

import static domain.backend.proto.TTRBCCTStartChargingV3.ImmediateActionMode.IMMEDIATE_ACTION_MODE_IMMEDIATE_CHARGING;
import static domain.backend.proto.TTRBCCTStartChargingV3.ImmediateActionMode.IMMEDIATE_ACTION_MODE_INVALID;
import static domain.backend.proto.TTRBCCTStartChargingV3.ImmediateActionMode.IMMEDIATE_ACTION_MODE_TIME;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.ChargeType.AC;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_ACTION_TIME;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_CHARGING;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.START_IMMEDIATE_ACTION_TIME;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.START_IMMEDIATE_CHARGING;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTStartChargingV3;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug.ConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.constants.RbcConstants;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.ChargingProcessInformationForStartChargingTimeout;
import onlineservices.rbc.event.StartChargingWaitEvent;
import onlineservices.rbc.event.VehicleTimeout;
import onlineservices.rbc.handler.internal.context.StartChargingContextHandler;
import onlineservices.rbc.handler.internal.context.StartChargingJobSnapshot;
import onlineservices.rbc.handler.internal.context.WaitingForNewChargingProcessInformationContext;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Handles start charging jobs received from the backend with the respective parameters.
 */
public class StartChargingJobHandler implements EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StartChargingJobHandler.class);
    private static final int NUMBER_OF_SECONDS_PER_MINUTE = 60;
    private final MessageBroker mMessageBroker;
    private final SelfSender mSelfSender;
    /**
     * Delay after which a VehicleTimeout carrying the job's timeout id is sent back through the
     * self sender once a request has been published.
     */
    private final Duration mVehicleTimeout;

    private final ReportSender mReportSender;
    /**
     * Shared start-charging context. It is cleared before each request, then given the expected
     * immediate actions and a values-stable flag of false.
     */
    private final StartChargingContextHandler mStartChargingContextHandler;
    /**
     * Holds the job and timeout id of a start job that is parked because the charge state is not
     * yet ready. It keeps them between handle and either the timeout event or
     * reprocessReducedStartChargingPreconditions.
     */
    private final WaitingForNewChargingProcessInformationContext mWaitingContextHandler;
    private final PublishWithRetryHandler mPublishWithRetryHandler;

    public StartChargingJobHandler(ReportSender reportSender,
            MessageBroker messageBroker,
            SelfSender selfSender,
            Duration vehicleTimeout,
            StartChargingContextHandler startChargingContextHandler,
            WaitingForNewChargingProcessInformationContext waitingForNewChargingProcessInformationContext,
            PublishWithRetryHandler publishWithRetryHandler) {
        this.mMessageBroker = messageBroker;
        this.mSelfSender = selfSender;
        this.mVehicleTimeout = vehicleTimeout;
        this.mReportSender = reportSender;
        this.mStartChargingContextHandler = startChargingContextHandler;
        this.mWaitingContextHandler = waitingForNewChargingProcessInformationContext;
        this.mPublishWithRetryHandler = publishWithRetryHandler;
    }

    @Override
    public void handle(Object event, Bundle bundle, BatteryStateData stateData) {
        if (event instanceof TTRBCCTStartChargingV3) {
            TTRBCCTStartChargingV3 job = (TTRBCCTStartChargingV3) event;
            // Transaction id and current job are set before any check, so the reports from a
            // failing check are tied to this job. assignCurrentJob also returns the timeout id
            // that a later VehicleTimeout carries.
            stateData.setTransactionId(job.getTransactionId());
            CloudJobData.TimeoutId timeoutId = stateData.assignCurrentJob(job);

            LOG.info("Checking StartBatteryCharging preconditions.");
            LOG.debug("Handling StartBatteryChargingJob jobRequest: {0}", job.getClass().getSimpleName());
            LOG.debug("Timeout started: {0}", timeoutId);

            // Checks run in this order and only the first match reports. For example, a job with a
            // time value out of range while clamp 15 is on reports FAILEDREJECTED, not
            // FAILEDCLAMP15, because the rejected check comes first.
            if (checkForOngoingCharging(stateData)) {
                LOG.debug("Charging is ongoing. Error report with an error code "
                        + ErrorCode.APP_RBC_FAILEDREJECTED
                        + " will be sent.");
                handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDREJECTED);
            } else if (checkForFailedRejected(job)) {
                LOG.debug(
                        "Preconditions check failed-failed rejected. ImmediateActionMode is: {0} and ImmediateActionTimeValue is: {1}. Error report with an error code "
                                + ErrorCode.APP_RBC_FAILEDREJECTED
                                + " will be sent.",
                        job.getImmediateActionMode(),
                        job.getImmediateActionTimeValue());
                handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDREJECTED);
            } else if (checkForFailedClamp15(stateData)) {
                LOG.debug("Preconditions check failed-failed clamp15. Clamp 15 is ON. Error report with an error code "
                        + ErrorCode.APP_RBC_FAILEDCLAMP15
                        + " will be sent.");
                handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDCLAMP15);
            } else if (checkForFailedChargePlug(stateData)) {
                LOG.debug(
                        "Preconditions check failed-failed charge plug. PlugConnectionState is: {0} and PlugLockState is: {1}. Error report with an error code "
                                + ErrorCode.APP_RBC_FAILEDCHARGEPLUG
                                + " will be sent.",
                        stateData.getChargingPlug().getPlugConnectionState(),
                        stateData.getChargingPlug().getPlugLockState());
                handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDCHARGEPLUG);
            } else if (checkForFailedUnknown(stateData)) {
                LOG.debug(
                        "Preconditions check failed-failed unknown. ChargeType is: {0} and "
                                + "RestrictionReason is: {1}. Error report with an error code "
                                + ErrorCode.APP_RBC_FAILEDUNKNOWN
                                + " will be sent.",
                        stateData.getChargingProcessInformation() != null
                                ? stateData.getChargingProcessInformation().getChargeType() : null,
                        stateData.getImmediateActions() != null
                                ? stateData.getImmediateActions().getRestrictionReason() : null);
                handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDUNKNOWN);
            } else if (checkForFailedExtPower(stateData)) {
                LOG.debug(
                        "Preconditions check failed-failed extpower. CurrentChargeState is NOT READY_FOR_CHARGING "
                                + "and is NOT DISCHARGING: {0} Waiting for {1} seconds for new "
                                + "ChargingProcessInformation.",
                        stateData.getChargingProcessInformation().getCurrentChargeState(),
                        TimeoutConstants.CHARGING_PROCESS_INFORMATION_NOT_READY_FOR_CHARGE_TIMEOUT);
                // Wait some time for new ChargingProcessInformation (for ready for charging/discharging state).
                mWaitingContextHandler.createStartChargingJobSnapshot(job, timeoutId);
                mSelfSender.sendRemovableEvent(ChargingProcessInformationForStartChargingTimeout.INSTANCE,
                        TimeoutConstants.CHARGING_PROCESS_INFORMATION_NOT_READY_FOR_CHARGE_TIMEOUT);
            } else {
                LOG.debug("Preconditions for requesting StartBatteryCharging met.");
                processStartCharging(stateData, job, timeoutId);
            }
        } else if (event instanceof ChargingProcessInformationForStartChargingTimeout) {
            LOG.debug("Timeout occurred. Preconditions check failed-failed extpower. CurrentChargeState is NOT "
                            + "READY_FOR_CHARGING and is NOT DISCHARGING: {0} Error report with an error code "
                            + ErrorCode.APP_RBC_FAILEDEXTPOWER
                            + " will be sent.",
                    stateData.getChargingProcessInformation().getCurrentChargeState());
            handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDEXTPOWER);
            mWaitingContextHandler.removeStartChargingJobSnapshot();
        } else {
            LOG.error("StartChargingJob Handler received object of class {0} and expected {1}",
                    event != null ? event.getClass().getName() : "null", TTRBCCTStartChargingV3.class);
        }
    }

    /**
     * Resumes a job parked by handle and runs only the external power check again, since the
     * earlier checks had already passed for it. It reads the snapshot created in handle's wait
     * branch and removes it at the end on both outcomes.
     */
    public void reprocessReducedStartChargingPreconditions(BatteryStateData stateData) {
        // Cancels the pending wait timeout first, so the timeout branch of handle does not also
        // fail this job afterwards.
        mSelfSender.removeEvent(ChargingProcessInformationForStartChargingTimeout.INSTANCE);
        if (checkForFailedExtPower(stateData)) {
            LOG.debug(
                    "Preconditions check failed-failed extpower. CurrentChargeState is NOT READY_FOR_CHARGING "
                            + "and is NOT DISCHARGING: {0} Error report with an error code "
                            + ErrorCode.APP_RBC_FAILEDEXTPOWER
                            + " will be sent.",
                    stateData.getChargingProcessInformation().getCurrentChargeState());
            handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDEXTPOWER);
        } else {
            LOG.debug("Preconditions for requesting StartBatteryCharging met.");
            StartChargingJobSnapshot startChargingJobSnapshot = mWaitingContextHandler.getStartChargingJobSnapshot();
            processStartCharging(stateData, startChargingJobSnapshot.getJob(), startChargingJobSnapshot.getTimeoutId());
        }
        mWaitingContextHandler.removeStartChargingJobSnapshot();
    }

    /**
     * Builds two messages from one job: the request to publish, with a START_ value, and the
     * answer expected from the vehicle, with the matching CHARGING_ value. An IMMEDIATE_CHARGING
     * job that carries a time value still takes the second branch, because the first branch also
     * needs mode TIME.
     */
    private void processStartCharging(BatteryStateData stateData, TTRBCCTStartChargingV3 job,
            CloudJobData.TimeoutId timeoutId) {
        ImmediateActionsBuilder messageBuilder = ImmediateActionsBuilder.anImmediateActions();
        ImmediateActionsBuilder expectedImmediateActionBuilder = ImmediateActionsBuilder.anImmediateActions();
        // A TIME job without a time value never reaches this point. Protobuf returns a zero
        // Duration for it, and isActionModeTimeOutOfRange rejects that earlier.
        if (job.hasImmediateActionTimeValue()
                && IMMEDIATE_ACTION_MODE_TIME.equals(job.getImmediateActionMode())) {
            LOG.debug("Job has immediateActionTimeValue: {0} and ImmediateActionMode: {1}",
                    job.getImmediateActionTimeValue(),
                    job.getImmediateActionMode());
            // Only whole seconds are kept and the nanos of the protobuf Duration are dropped, so
            // 1800.5 seconds becomes 1800 seconds.
            Duration time = Duration.ofSeconds(job.getImmediateActionTimeValue().getSeconds());

            expectedImmediateActionBuilder
                    .setStartStopCharging(CHARGING_IMMEDIATE_ACTION_TIME)
                    .setImmediateActionTime(time);
            messageBuilder
                    .setStartStopCharging(START_IMMEDIATE_ACTION_TIME)
                    .setImmediateActionTime(time);
            requestStartCharging(stateData, timeoutId, messageBuilder, expectedImmediateActionBuilder);
        } else if (IMMEDIATE_ACTION_MODE_IMMEDIATE_CHARGING.equals(job.getImmediateActionMode())) {
            LOG.debug("Job has ImmediateActionMode: {0}", job.getImmediateActionMode());

            expectedImmediateActionBuilder.setStartStopCharging(CHARGING_IMMEDIATE_CHARGING);
            messageBuilder.setStartStopCharging(START_IMMEDIATE_CHARGING);
            requestStartCharging(stateData, timeoutId, messageBuilder, expectedImmediateActionBuilder);
        } else {
            LOG.error("Unexpected data in startChargingJob. job.hasImmediateActionTimeValue(): {0} "
                            + "ImmediateActionMode: {1}",
                    job.hasImmediateActionTimeValue(), job.getImmediateActionMode());
        }
    }

    /**
     * Order matters here. The context is cleared first because generateImmediateActionsMessage
     * then writes the expected actions into it, and clearing afterwards would lose them. The
     * values-stable flag is set to false last, after publishing and scheduling the wait event.
     */
    private void requestStartCharging(BatteryStateData stateData, CloudJobData.TimeoutId timeoutId,
            ImmediateActionsBuilder messageBuilder,
            ImmediateActionsBuilder expectedImmediateActionBuilder) {
        LOG.info("Publishing StartBatteryCharging request.");
        mStartChargingContextHandler.clearStartChargingData();
        mSelfSender.sendDelayed(new VehicleTimeout(timeoutId), mVehicleTimeout);
        ImmediateActions immediateActions = generateImmediateActionsMessage(messageBuilder,
                expectedImmediateActionBuilder);
        mPublishWithRetryHandler
                .publish(PubSubTopic.BatteryChargeManagement.Vehicle.UPDATE_IMMEDIATE_ACTIONS, immediateActions, stateData);
        mSelfSender.sendDelayed(new StartChargingWaitEvent(), TimeoutConstants.START_CHARGING_WAIT_DURATION);
        mStartChargingContextHandler.getStartChargingData().setValuesStable(false);
    }

    /**
     * Stores the expected vehicle answer in the start-charging context as a side effect, and
     * returns only the message to publish.
     */
    private ImmediateActions generateImmediateActionsMessage(ImmediateActionsBuilder messageBuilder,
            ImmediateActionsBuilder expectedImmediateActionBuilder) {
        this.mStartChargingContextHandler.getStartChargingData()
                .setExpectedImmediateActions(expectedImmediateActionBuilder.build());
        return messageBuilder.build();
    }

    /**
     * The error report goes out while the transaction id is still set. The state report after it
     * is sent with update reason OTHER and no transaction id, and only then is the current job
     * removed.
     */
    private void handleInvalidPreconditions(BatteryStateData stateData, ErrorCode errorCode) {
        mReportSender.errorReport().send(stateData, errorCode);
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        stateData.setTransactionId(null);
        mReportSender.stateReport().send(stateData);
        stateData.removeCurrentJob(getClass());
    }

    /**
     * Only TIME mode is range-checked. IMMEDIATE_CHARGING passes whatever time value it carries,
     * and INVALID always fails.
     */
    private boolean checkForFailedRejected(TTRBCCTStartChargingV3 job) {
        TTRBCCTStartChargingV3.ImmediateActionMode actionMode = job.getImmediateActionMode();
        com.google.protobuf.Duration actionModeTimeValue = job.getImmediateActionTimeValue();
        return actionMode.equals(IMMEDIATE_ACTION_MODE_INVALID)
                || (actionMode.equals(IMMEDIATE_ACTION_MODE_TIME) && isActionModeTimeOutOfRange(actionModeTimeValue));
    }

    /**
     * Both bounds are inclusive: the value fails only if it is strictly below the minimum or above
     * the maximum, each converted from minutes to seconds. For example, if the minimum were 5
     * minutes, 300 seconds would pass and 299 would fail.
     */
    private boolean isActionModeTimeOutOfRange(
            com.google.protobuf.Duration actionModeTimeValue) {
        return actionModeTimeValue.getSeconds() < convertFromMinutesToSeconds(RbcConstants.MINIMAL_ACTION_MODE_VALUE_IN_MINUTES)
                || actionModeTimeValue.getSeconds() > convertFromMinutesToSeconds(RbcConstants.MAXIMAL_ACTION_MODE_VALUE_IN_MINUTES);
    }

    /**
     * Only CHARGING_HV_BATTERY counts as ongoing; a null state data or missing process information
     * is treated as not charging.
     */
    private boolean checkForOngoingCharging(BatteryStateData stateData) {
        if (stateData == null || stateData.getChargingProcessInformation() == null) {
            return false;
        }
        return CurrentChargeState.CHARGING_HV_BATTERY
                .equals(stateData.getChargingProcessInformation().getCurrentChargeState());
    }

    private boolean checkForFailedClamp15(BatteryStateData stateData) {
        return stateData.isClamp15OnOrAbsent();
    }

    private boolean checkForFailedChargePlug(BatteryStateData stateData) {
        ChargingPlug currentChargingPlug = stateData.getChargingPlug();
        if (currentChargingPlug != null) {
            boolean isChargingPlugConnectionStateAvailableAndOtherThanConnected =
                    currentChargingPlug.getPlugConnectionState() != null
                            && currentChargingPlug.getPlugConnectionState() != ConnectionState.CONNECTED;
            return isChargingPlugConnectionStateAvailableAndOtherThanConnected;
        }
        return false;
    }

    private boolean checkForFailedUnknown(BatteryStateData stateData) {
        ChargingProcessInformation currentChargingProcessInformation = stateData.getChargingProcessInformation();
        boolean isChargeTypeAvailable = currentChargingProcessInformation != null
                && currentChargingProcessInformation.getChargeType() != null;
        boolean isChargeTypeOtherThanAC = isChargeTypeAvailable
                && currentChargingProcessInformation.getChargeType() != AC;

        ImmediateActions currentImmediateActions = stateData.getImmediateActions();
        boolean isRestrictionReasonAvailable = currentImmediateActions != null
                && currentImmediateActions.getRestrictionReason() != null;
        return isChargeTypeOtherThanAC || isRestrictionReasonAvailable;
    }

    /**
     * Failure means a known charge state other than READY_FOR_CHARGING or DISCHARGING. Missing
     * process information or a null state passes, so the job proceeds without waiting.
     */
    private boolean checkForFailedExtPower(BatteryStateData stateData) {
        ChargingProcessInformation currentChargingProcessInformation = stateData.getChargingProcessInformation();
        if (currentChargingProcessInformation != null) {
            CurrentChargeState currentChargeState = currentChargingProcessInformation.getCurrentChargeState();
            return currentChargeState != null
                    && currentChargeState != CurrentChargeState.READY_FOR_CHARGING
                    && currentChargeState != CurrentChargeState.DISCHARGING;
        }
        return false;
    }

    /**
     * Uses plain int arithmetic; the result is compared against the long seconds of a protobuf
     * Duration.
     */
    private int convertFromMinutesToSeconds(int valueInMinutes) {
        return valueInMinutes * NUMBER_OF_SECONDS_PER_MINUTE;
    }
}
