/*
 * Validates a backend stop-charging job against the current charging process information. When the
 * job passes, it publishes a STOP_CHARGING immediate-actions request with retry. A second stop job
 * arriving while one is being processed gets a FAILEDREJECTED error report under its own
 * transaction id and is otherwise ignored. A job whose charge state is outside the accepted set,
 * or whose charge mode already shows an immediate stop, fails with an error report and a state
 * report and is dropped. On success a removable vehicle timeout and a wait event are scheduled,
 * and the stop-charging context is cleared.
 */
package onlineservices.rbc.handler.cloud;

import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.STOP_CHARGING;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTStopChargingV2;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.ChargeMode;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.StopChargingVehicleTimeout;
import onlineservices.rbc.event.StopChargingWaitEvent;
import onlineservices.rbc.handler.internal.context.StopChargingContextHandler;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Handles stop charging jobs received from the backend with the respective parameters.
 */
public class StopChargingJobHandler implements EventHandler<BatteryStateData> {

    private static final Logger LOG = LoggerUtil.getLogger(StopChargingJobHandler.class);
    private final MessageBroker mMessageBroker;
    private final SelfSender mSelfSender;
    /**
     * Delay for the removable StopChargingVehicleTimeout that is scheduled with each published
     * request.
     */
    private final Duration mTimeout;

    private final ReportSender mReportSender;
    /**
     * Rebuilt for each accepted job just before requestStopCharging reads it.
     */
    private ImmediateActions stopChargingImmediateActions;
    private final StopChargingContextHandler mStopChargingContextHandler;
    private final PublishWithRetryHandler mPublishWithRetryHandler;

    public StopChargingJobHandler(ReportSender reportSender,
            MessageBroker messageBroker,
            SelfSender selfSender,
            Duration vehicleTimeout,
            StopChargingContextHandler stopChargingContextHandler,
            PublishWithRetryHandler publishWithRetryHandler) {
        this.mMessageBroker = messageBroker;
        this.mSelfSender = selfSender;
        this.mTimeout = vehicleTimeout;
        this.mReportSender = reportSender;
        this.mStopChargingContextHandler = stopChargingContextHandler;
        this.mPublishWithRetryHandler = publishWithRetryHandler;
    }

    /**
     * Charge states in which a stop is accepted. A known state outside this set is rejected, while
     * a missing state passes.
     */
    private static final Set<CurrentChargeState> RBC_STOP_CHARGING_VALID_CHARGE_STATES
            = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            CurrentChargeState.CHARGING_HV_BATTERY,
            CurrentChargeState.CHARGE_PURPOSE_REACHED_AND_CONSERVATION,
            CurrentChargeState.CONSERVATION_CHARGING)));

    @Override
    public void handle(Object event, Bundle bundle, BatteryStateData stateData) {
        if (event instanceof TTRBCCTStopChargingV2) {
            TTRBCCTStopChargingV2 job = (TTRBCCTStopChargingV2) event;

            // The running job keeps its assignment. The transaction id is swapped only for the
            // error report and then restored, so the running job's later reports still carry its
            // own id.
            if (stateData.isProcessingStopChargingJob()) {
                LOG.info("FailedRejected occurred. StopBatteryJob is already running "
                        + ErrorCode.APP_RBC_FAILEDREJECTED
                        + " will be sent.");
                // To send ErrorReport with a correct stop charging transaction ID
                String previousTransactionId = stateData.getTransactionId();
                stateData.setTransactionId(job.getTransactionId());
                mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDREJECTED);
                // Setting back previous transaction ID
                stateData.setTransactionId(previousTransactionId);
            } else {
                stateData.setTransactionId(job.getTransactionId());
                // Transaction id and job are assigned before the checks, so a failing check
                // reports under this job.
                stateData.assignCurrentJob(job);

                LOG.debug("Handling StopBatteryChargingJob jobRequest: {0}", job.getClass().getSimpleName());
                LOG.info("Checking StopBatteryCharging preconditions.");

                ChargingProcessInformation chargingProcessInformation = stateData.getChargingProcessInformation();

                if (hasFailedRejectedOccurred(chargingProcessInformation)) {
                    LOG.debug("FailedRejected occurred. ChargingProcessInformation is: {0}"
                                    + "Error report with an error code "
                                    + ErrorCode.APP_RBC_FAILEDREJECTED
                                    + " will be sent.",
                            chargingProcessInformation);
                    handleInvalidPreconditions(stateData, ErrorCode.APP_RBC_FAILEDREJECTED);
                } else {
                    LOG.debug("Preconditions for requesting StopCharging met");
                    stopChargingImmediateActions = stopChargingImmediateActions();
                    requestStopCharging(stateData);
                }
            }
        } else {
            LOG.error("StopChargingJob Handler received object of class {0} and expected {1}",
                    event != null ? event.getClass().getName() : "null", TTRBCCTStopChargingV2.class);
        }
    }

    private void handleInvalidPreconditions(BatteryStateData stateData, ErrorCode errorCode) {
        sendStateAndErrorReportWithCode(stateData, errorCode);
    }

    /**
     * Missing process information never rejects. Both checks are evaluated through the
     * or-assignment even when the first already matched. For example, state CONSERVATION_CHARGING
     * with mode IMMEDIATELY_STOPPED passes the first check but is rejected by the second.
     */
    private boolean hasFailedRejectedOccurred(ChargingProcessInformation chargingProcessInformation) {
        boolean result = false;
        if (chargingProcessInformation != null) {
            result |= isInInvalidChargingState(chargingProcessInformation);
            result |= isChargingAlreadyStopping(chargingProcessInformation);
        }
        return result;
    }

    private boolean isChargingAlreadyStopping(ChargingProcessInformation chargingProcessInformation) {
        return ChargeMode.IMMEDIATELY_STOPPED.equals(chargingProcessInformation.getChargeMode());
    }

    private boolean isInInvalidChargingState(ChargingProcessInformation chargingProcessInformation) {
        return chargingProcessInformation.getCurrentChargeState() != null
                && !RBC_STOP_CHARGING_VALID_CHARGE_STATES.contains(chargingProcessInformation.getCurrentChargeState());
    }

    /**
     * Unlike the start handler, this also stores the error code on the state data before the state
     * report, and removes any pending StopChargingVehicleTimeout.
     */
    private void sendStateAndErrorReportWithCode(BatteryStateData stateData, ErrorCode errorCode) {
        mReportSender.errorReport().send(stateData, errorCode);
        stateData.setTransactionId(null);
        stateData.setErrorCode(errorCode);
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        mReportSender.stateReport().send(stateData);
        stateData.removeCurrentJob(getClass());
        mSelfSender.removeEvent(StopChargingVehicleTimeout.INSTANCE);
    }

    private void requestStopCharging(BatteryStateData stateData) {
        LOG.info("Publishing StopBatteryCharging request.");
        // The timeout is scheduled before publishing and is removable, so a later failure path can
        // cancel it, as sendStateAndErrorReportWithCode does.
        mSelfSender.sendRemovableEvent(StopChargingVehicleTimeout.INSTANCE, this.mTimeout);
        mPublishWithRetryHandler.publish(PubSubTopic.BatteryChargeManagement.Vehicle.UPDATE_IMMEDIATE_ACTIONS,
                stopChargingImmediateActions, stateData);
        mSelfSender.sendDelayed(new StopChargingWaitEvent(), TimeoutConstants.STOP_CHARGING_WAIT_DURATION);
        mStopChargingContextHandler.clearStopChargingData();
    }

    private ImmediateActions stopChargingImmediateActions() {
        return ImmediateActionsBuilder
                .anImmediateActions()
                .setStartStopCharging(STOP_CHARGING)
                .build();
    }
}
