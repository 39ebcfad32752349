/*
 * Immutable snapshot for a plug report. createFrom reads the plug, transaction id and error code
 * from the state data and adds the caller's acknowledgement id, so if the state data's fields are
 * later reassigned, this input does not change.
 */
package onlineservices.rbc.reports.inputs;

import com.google.protobuf.StringValue;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ErrorCode;

/**
 * What a plug report is built from, taken from the battery state data when the report is sent.
 */
public final class PlugReportInput {

    /**
     * May be null; PlugReportGenerator then leaves out the plug states and the transaction id.
     */
    private final ChargingPlug mChargingPlug;
    private final String mTransactionId;
    private final ErrorCode mErrorCode;
    private final StringValue mAckMessageId;

    private PlugReportInput(ChargingPlug chargingPlug, String transactionId, ErrorCode errorCode,
                            StringValue ackMessageId) {
        mChargingPlug = chargingPlug;
        mTransactionId = transactionId;
        mErrorCode = errorCode;
        mAckMessageId = ackMessageId;
    }

    public static PlugReportInput createFrom(BatteryStateData data, StringValue ackMessageId) {
        return new PlugReportInput(data.getChargingPlug(), data.getTransactionId(), data.getErrorCode(), ackMessageId);
    }

    public ChargingPlug getChargingPlug() {
        return mChargingPlug;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public StringValue getAckMessageId() {
        return mAckMessageId;
    }
}
