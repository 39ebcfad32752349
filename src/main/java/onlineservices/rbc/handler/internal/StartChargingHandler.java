/*
 * Evaluates a vehicle's response to a start-charging request and turns it into reports and updates
 * of the shared BatteryStateData. handleStartCharging first validates the returned
 * ChargingProcessInformation and ImmediateActions. For valid data it then compares them with the
 * expected immediate actions and with the required charge state and mode. Each of the three
 * outcomes (accepted, rejected or invalid) writes the vehicle data into the state, sends reports
 * through ReportSender and ends the job by passing this class to removeCurrentJob.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.StartChargingData;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class StartChargingHandler {

    private static final Logger LOG = LoggerUtil.getLogger(StartChargingHandler.class);
    private final ReportSender reportSender;

    public StartChargingHandler(ReportSender reportSender) {
        this.reportSender = reportSender;
    }

    /**
     * Both optionals from startChargingData must be present, since get() on an empty Optional
     * throws NoSuchElementException before any report is sent. stateData is changed in place, and
     * every report carries it.
     */
    public void handleStartCharging(StartChargingData startChargingData, BatteryStateData stateData) {
        ChargingProcessInformation actualChargingProcessInformation = startChargingData.getChargingProcessInformation().get();
        ImmediateActions actualImmediateActions = startChargingData.getImmediateActions().get();

        // Validity is checked first, so the acceptance rules only see data that passed both
        // validators. Invalid data never reaches the comparison with the expected actions.
        if (checkIfDataIsValid(actualChargingProcessInformation, actualImmediateActions)) {
            ImmediateActions expectedImmediateActions = startChargingData.getExpectedImmediateActions();
            if (checkIfResponseWasAccepted(expectedImmediateActions, actualImmediateActions, actualChargingProcessInformation)) {
                LOG.info("StartCharging request accepted");
                // Accepted and rejected responses both store the vehicle's objects whole before
                // reporting, so the reports describe what the vehicle returned.
                mergeDataWithBatteryStateData(actualImmediateActions, actualChargingProcessInformation, stateData);
                handleAcceptedAndValidResponse(stateData);
            } else {
                LOG.info("StartCharging request rejected");
                mergeDataWithBatteryStateData(actualImmediateActions, actualChargingProcessInformation, stateData);
                handleRejectedAndValidResponse(stateData);
            }
        } else {
            LOG.info("StartCharging request response has invalid data");
            // Invalid responses go through RbcBatteryStateFieldsApplier instead of replacing both
            // objects as the valid paths do.
            applyValidDataToBatteryStateData(actualImmediateActions, actualChargingProcessInformation, stateData);
            handleInvalidResponse(stateData);
        }
    }

    private void mergeDataWithBatteryStateData(ImmediateActions immediateActions,
                                               ChargingProcessInformation chargingProcessInformation,
                                               BatteryStateData batteryStateData) {
        batteryStateData.setImmediateActions(immediateActions);
        batteryStateData.setChargingProcessInformation(chargingProcessInformation);
    }

    private void applyValidDataToBatteryStateData(ImmediateActions actualImmediateActions, ChargingProcessInformation actualChargingProcessInformation, BatteryStateData batteryStateData) {
        RbcBatteryStateFieldsApplier.applyChargingProcessInformation(actualChargingProcessInformation, batteryStateData);
        RbcBatteryStateFieldsApplier.applyImmediateActions(actualImmediateActions, batteryStateData);
    }

    /**
     * Both validators must pass. Because of the &&, the ImmediateActions validator is not called
     * when ChargingProcessInformation already fails.
     */
    private boolean checkIfDataIsValid(ChargingProcessInformation actualChargingProcessInformation, ImmediateActions actualImmediateActions) {
        boolean validData = RbcValidator.ChargingProcessInformationValidator.isChargingProcessInformationValid(actualChargingProcessInformation)
                && RbcValidator.ImmediateActionsValidator.isImmediateActionsValid(actualImmediateActions);

        LOG.debug("DataIsValid is {0}, because ChargingProcessInformation is: {1} and ImmediateActions is: {2}",
                validData, actualChargingProcessInformation, actualImmediateActions);

        return validData;
    }

    /**
     * Both parts are computed before they are combined, so the debug log shows each partial result
     * even when the first is already false.
     */
    private boolean checkIfResponseWasAccepted(ImmediateActions expectedImmediateActions, ImmediateActions actualImmediateActions, ChargingProcessInformation actualChargingProcessInformation) {
        boolean acceptedChargingProcessInformation = isChargingProcessInformationAccepted(actualChargingProcessInformation);
        boolean acceptedImmediateActions = isImmediateActionsAccepted(expectedImmediateActions, actualImmediateActions);
        boolean accepted = acceptedChargingProcessInformation && acceptedImmediateActions;
        LOG.debug("Response was accepted is {0} due to: ActualImmediateActions: {1}, ExpectedImmediateActions: {2}, " +
                        "Charging Process Information is accepted is {3} due to: ChargingProcessInformation: {4})", accepted,
                actualImmediateActions, expectedImmediateActions, acceptedChargingProcessInformation,
                actualChargingProcessInformation);
        return accepted;
    }


    /**
     * Only two expected values can yield acceptance; any other expected StartStopCharging leaves
     * result false. For CHARGING_IMMEDIATE_ACTION_TIME the seconds of the action time must also
     * match: expected 600 and actual 540 gives false although the enum values match. For
     * CHARGING_IMMEDIATE_CHARGING the time is not compared.
     */
    private boolean isImmediateActionsAccepted(ImmediateActions expectedImmediateActions, ImmediateActions actualImmediateActions) {
        boolean result = false;

        ImmediateActions.StartStopCharging expectedStartStopCharging = expectedImmediateActions.getStartStopCharging();
        ImmediateActions.StartStopCharging actualStartStopCharging = actualImmediateActions.getStartStopCharging();

        if (expectedStartStopCharging == ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_ACTION_TIME) {
            result = actualStartStopCharging == expectedStartStopCharging && actualImmediateActions.getImmediateActionTimeMin().getSeconds() == expectedImmediateActions.getImmediateActionTimeMin().getSeconds();
        } else if (expectedStartStopCharging == ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_CHARGING) {
            result = actualStartStopCharging == expectedStartStopCharging;
        }
        LOG.debug("ImmediateActions is accepted is {0}, because of expectedImmediateActions: {1}", result, expectedImmediateActions);
        return result;
    }

    private boolean isChargingProcessInformationAccepted(ChargingProcessInformation chargingProcessInformation) {

        // Acceptance needs both CHARGING_HV_BATTERY and IMMEDIATELY_DEFAULT. Any other state or
        // mode from the vehicle counts as a rejection, not as invalid data. equals is called on
        // the returned state, so that value must not be null here.
        boolean accept = chargingProcessInformation.getCurrentChargeState().equals(ChargingProcessInformation.CurrentChargeState.CHARGING_HV_BATTERY) &&
                chargingProcessInformation.getChargeMode().equals(ChargingProcessInformation.ChargeMode.IMMEDIATELY_DEFAULT);

        LOG.debug("ChargingProcessInformation is accepted is {0}, because of CurrentChargeState: {1} and ChargeMode: {2}",
                accept, chargingProcessInformation.getCurrentChargeState(),
                chargingProcessInformation.getChargeMode());

        return accept;

    }

    /**
     * The update reason is set before sending, so the state report carries UPDATE_REASON_CHARGING.
     * The job is removed only after the report is sent.
     */
    private void handleAcceptedAndValidResponse(BatteryStateData stateData) {
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CHARGING);
        reportSender.stateReport().send(stateData);
        stateData.removeCurrentJob(getClass());
    }

    /**
     * The error report goes out before clearTransactionId and setErrorCode, so it receives the
     * state as it stood before those changes. The state report follows after them, with
     * UPDATE_REASON_OTHER.
     */
    private void handleRejectedAndValidResponse(BatteryStateData stateData) {
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        reportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDSYNCHERROR);
        stateData.clearTransactionId();
        stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDSYNCHERROR);
        reportSender.stateReport().send(stateData);
        stateData.removeCurrentJob(getClass());
    }

    /**
     * This is the same sequence as the rejected path, but with APP_RBC_FAILEDUNKNOWN, which marks
     * data that failed validation rather than a refused request.
     */
    private void handleInvalidResponse(BatteryStateData stateData) {
        stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER);
        reportSender.errorReport().send(stateData, ErrorCode.APP_RBC_FAILEDUNKNOWN);
        stateData.clearTransactionId();
        stateData.setErrorCode(ErrorCode.APP_RBC_FAILEDUNKNOWN);
        reportSender.stateReport().send(stateData);
        stateData.removeCurrentJob(getClass());
    }
}
