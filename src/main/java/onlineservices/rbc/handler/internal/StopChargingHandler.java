/*
 * Evaluates a vehicle's response to a stop-charging request, in which either ImmediateActions or
 * ChargingProcessInformation may be absent. A StartStopCharging value other than
 * NONE_OR_IMMEDIATE_ACTION_STOPPED counts as a rejection. Otherwise both parts are validated and
 * then checked against the stop conditions. A response carrying only ChargingProcessInformation is
 * judged by its validity alone. Paths that finish the request send reports through mReportSender
 * and call endStopJob, which withdraws the pending StopChargingVehicleTimeout event and ends the
 * job; the remaining paths only log.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import java.util.Optional;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.StopChargingData;
import onlineservices.rbc.event.StopChargingVehicleTimeout;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class StopChargingHandler {

    private final static Logger LOG = LoggerUtil.getLogger(StopChargingHandler.class);
    private final ReportSender mReportSender;
    private final SelfSender mSelfSender;

    public StopChargingHandler(ReportSender reportSender, SelfSender selfSender) {
        this.mReportSender = reportSender;
        this.mSelfSender = selfSender;
    }

    /**
     * Outcomes by input: a rejection sends FAILEDSYNCHERROR; both parts valid and meeting the
     * accept conditions sends a state report; invalid data sends FAILEDUNKNOWN; valid
     * ChargingProcessInformation alone is treated as accepted. Paths that only log leave the job
     * and its timeout event in place.
     */
    public void handleStopCharging(final StopChargingData stopChargingData,
                                   final BatteryStateData stateData) {

        Optional<ImmediateActions> immediateActionsOptional = stopChargingData.getImmediateActions();
        Optional<ChargingProcessInformation> chargingProcessInformationOptional =
                stopChargingData.getChargingProcessInformation();

        if (immediateActionsOptional.isPresent()) {
            ImmediateActions immediateActions = immediateActionsOptional.get();
            ImmediateActions.StartStopCharging startStopCharging =
                    immediateActions.getStartStopCharging();

            // Rejection is decided from StartStopCharging alone, before any validation. For
            // example, CHARGING_IMMEDIATE_CHARGING rejects at once even if
            // ChargingProcessInformation is absent or invalid. A null value is not a rejection and
            // falls through to the checks below.
            if (areRejectConditionsMet(startStopCharging)) {
                LOG.info("StopCharging request rejected");
                stopChargingData.applyDataFromVehicleToStateData(stateData);
                handleRequestRejectedByVehicle(stateData);
            } else {
                if (chargingProcessInformationOptional.isPresent()) {
                    ChargingProcessInformation chargingProcessInformation =
                            chargingProcessInformationOptional.get();

                    if (isDataValid(chargingProcessInformation, immediateActions)) {
                        // Vehicle data is applied only after both parts have validated, and before
                        // the accept check, so even the log-only branch below leaves the state
                        // updated. Invalid data is never applied.
                        stopChargingData.applyDataFromVehicleToStateData(stateData);
                        if (areAcceptConditionsMet(startStopCharging, chargingProcessInformation)) {
                            LOG.info("StopCharging request accepted");
                            handleRequestAccepted(stateData);
                        } else {
                            LOG.error("Unexpected data in StopCharging scenario. Check why accept conditions were not met.");
                        }
                    } else {
                        LOG.info("StopCharging request response has invalid data");
                        handleResponseWithInvalidData(stateData);
                    }
                } else {
                    LOG.warn("Not enough data to evaluate response. ChargingProcessInformation is null, " +
                            "applying ImmediateActions to BatteryStateData.");
                }
            }
        } else if (chargingProcessInformationOptional.isPresent()) {
            ChargingProcessInformation chargingProcessInformation =
                    chargingProcessInformationOptional.get();
            if (isChargingProcessInformationDataValid(chargingProcessInformation)) {
                LOG.debug("StopCharging request response has valid ChargingProcessInformation" +
                        " data and is missing ImmediateActions data." +
                        "Sending the State Report.");
                // In this branch nothing from the vehicle is applied to stateData; the state
                // report is sent with the values already held.
                handleRequestAccepted(stateData);
            } else {
                LOG.info("StopCharging request response has invalid data");
            }
        } else {
            LOG.warn("No data to evaluate response. ImmediateActions is null and ChargingProcessInformation" +
                    " is null.");
        }
    }

    /**
     * All three conditions must hold: StartStopCharging is NONE_OR_IMMEDIATE_ACTION_STOPPED, the
     * charge mode is IMMEDIATELY_STOPPED, and the charge state is READY_FOR_CHARGING or
     * NOT_READY_FOR_CHARGING. A vehicle still in CHARGING_HV_BATTERY fails the third. Because the
     * comparisons use ==, a null mode or state yields false rather than an exception.
     */
    private boolean areAcceptConditionsMet(ImmediateActions.StartStopCharging startStopCharging,
                                           ChargingProcessInformation chargingProcessInformation) {

        boolean chargeModeConditionAccepted = chargingProcessInformation.getChargeMode()
                == ChargingProcessInformation.ChargeMode.IMMEDIATELY_STOPPED;

        ChargingProcessInformation.CurrentChargeState currentChargeState =
                chargingProcessInformation.getCurrentChargeState();
        boolean currentChargeStateConditionAccepted =
                currentChargeState == ChargingProcessInformation.CurrentChargeState.READY_FOR_CHARGING
                        || currentChargeState == ChargingProcessInformation.CurrentChargeState.NOT_READY_FOR_CHARGING;

        boolean startStopChargingConditionAccepted = areAcceptConditionsMetFor(startStopCharging);

        LOG.debug("Checking accept conditions. chargeModeCondition: {0}, currentChargeStateCondition: {1}, startStopChargingCondition: {2}",
                chargeModeConditionAccepted, currentChargeStateConditionAccepted, startStopChargingConditionAccepted);

        return startStopChargingConditionAccepted
                && chargeModeConditionAccepted
                && currentChargeStateConditionAccepted;
    }

    private boolean areRejectConditionsMet(ImmediateActions.StartStopCharging startStopCharging) {
        boolean reject = startStopCharging != null
                && !areAcceptConditionsMetFor(startStopCharging);

        LOG.debug("RejectConditionsMet is: {0}, because StartStopCharging is: {1}", reject, startStopCharging);

        return reject;
    }

    /**
     * The reject check and the accept check both use this test, so any non-null value passes
     * exactly one of them. A null value passes neither.
     */
    private boolean areAcceptConditionsMetFor(ImmediateActions.StartStopCharging startStopCharging) {
        return startStopCharging == ImmediateActions.StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED;
    }

    /**
     * An accepted stop reports UPDATE_REASON_OTHER, unlike the start handler's
     * UPDATE_REASON_CHARGING.
     */
    private void handleRequestAccepted(BatteryStateData stateData) {
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        mReportSender.stateReport().send(stateData);
        endStopJob(stateData);
    }

    /**
     * The error report is sent before the transaction id is nulled and the error code is set. The
     * state report is sent after those changes, so the two reports receive different states.
     */
    private void handleRequestRejectedByVehicle(BatteryStateData stateData) {
        mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDSYNCHERROR);
        stateData.setTransactionId(null);
        stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDSYNCHERROR);
        LOG.warn("ErrorCode.APP_RBC_FAILEDSYNCHERROR can not be set in report TTRBCCOChargingStateReportV4" +
                " due to incorrect model. ");
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        mReportSender.stateReport().send(stateData);
        endStopJob(stateData);
    }

    /**
     * This is the same sequence as a rejection but with APP_RBC_FAILEDUNKNOWN, used for responses
     * that failed validation.
     */
    private void handleResponseWithInvalidData(BatteryStateData stateData) {
        mReportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDUNKNOWN);
        stateData.setTransactionId(null);
        stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDUNKNOWN);
        LOG.warn("ErrorCode.APP_RBC_FAILEDUNKNOWN can not be set in report TTRBCCOChargingStateReportV4" +
                " due to incorrect model. ");
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        mReportSender.stateReport().send(stateData);
        endStopJob(stateData);
    }

    /**
     * Accepted, rejected and invalid-data paths all end here. The StopChargingVehicleTimeout
     * event, which VehicleTimeoutHandler acts on during a stop job, is removed through mSelfSender
     * before the job itself is removed.
     */
    private void endStopJob(BatteryStateData stateData) {
        mSelfSender.removeEvent(StopChargingVehicleTimeout.INSTANCE);
        stateData.removeCurrentJob(getClass());
    }

    private boolean isChargingProcessInformationDataValid(ChargingProcessInformation chargingProcessInformation) {
        return RbcValidator.ChargingProcessInformationValidator.isChargingProcessInformationValid(chargingProcessInformation);
    }

    /**
     * Both validators run regardless of the first result, so the debug log shows each outcome.
     */
    private boolean isDataValid(ChargingProcessInformation chargingProcessInformation,
                                ImmediateActions immediateActions) {
        boolean isImmediateActionsValid = RbcValidator.ImmediateActionsValidator.isImmediateActionsValid(immediateActions);
        boolean isChargingProcessInformationValid = RbcValidator.ChargingProcessInformationValidator.isChargingProcessInformationValid(chargingProcessInformation);
        boolean valid = isImmediateActionsValid && isChargingProcessInformationValid;

        LOG.debug("Data is valid is {0}, because Validation of ImmediateActions is {1} and Validation of ChargingProcessInformation" +
                        " is {2}", valid, isImmediateActionsValid, isChargingProcessInformationValid);
        return valid;
    }

}
