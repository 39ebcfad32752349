/*
 * Immutable snapshot for a state report. The constructor reads six values from the state data and
 * stores them beside the caller's acknowledgement id, so the input shows the state at the moment
 * createFrom runs; later reassignment in the state data does not change it.
 */
package onlineservices.rbc.reports.inputs;

import com.google.protobuf.StringValue;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ErrorCode;

/**
 * What a state report is built from, taken from the battery state data when the report is sent.
 */
public final class StateReportInput {

    /**
     * The only value here typed by the report's own protobuf enum rather than by a vehicle model.
     */
    private final TTRBCCOChargingStateReportV4.UpdateReason mUpdateReason;
    private final String mTransactionId;
    private final ChargingProcessInformation mChargingProcessInformation;
    private final EstimatedCruisingRange mEstimatedCruisingRange;
    private final ImmediateActions mImmediateActions;
    private final ErrorCode mErrorCode;
    private final StringValue mAckMessageId;

    /**
     * Unlike the other inputs, this constructor takes the state data itself and reads every field
     * here, so createFrom just forwards to it; no value is checked for null.
     */
    private StateReportInput(BatteryStateData data, StringValue ackMessageId) {
        mUpdateReason = data.getUpdateReason();
        mTransactionId = data.getTransactionId();
        mChargingProcessInformation = data.getChargingProcessInformation();
        mEstimatedCruisingRange = data.getEstimatedCruisingRange();
        mImmediateActions = data.getImmediateActions();
        mErrorCode = data.getErrorCode();
        mAckMessageId = ackMessageId;
    }

    public static StateReportInput createFrom(BatteryStateData data, StringValue ackMessageId) {
        return new StateReportInput(data, ackMessageId);
    }

    public TTRBCCOChargingStateReportV4.UpdateReason getUpdateReason() {
        return mUpdateReason;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public ChargingProcessInformation getChargingProcessInformation() {
        return mChargingProcessInformation;
    }

    public EstimatedCruisingRange getEstimatedCruisingRange() {
        return mEstimatedCruisingRange;
    }

    public ImmediateActions getImmediateActions() {
        return mImmediateActions;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public StringValue getAckMessageId() {
        return mAckMessageId;
    }
}
