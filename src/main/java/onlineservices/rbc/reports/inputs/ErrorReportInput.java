/*
 * Immutable snapshot for an error report. The private constructor is reached only through
 * createFrom, which pairs a given error code and acknowledgement id with the transaction id read
 * from the state data at that moment.
 */
package onlineservices.rbc.reports.inputs;

import com.google.protobuf.StringValue;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ErrorCode;

/**
 * What an error report is built from, taken from the battery state data when the report is sent.
 */
public final class ErrorReportInput {

    private final ErrorCode mErrorCode;
    private final String mTransactionId;
    private final StringValue mAckMessageId;

    private ErrorReportInput(ErrorCode errorCode, String transactionId, StringValue ackMessageId) {
        mErrorCode = errorCode;
        mTransactionId = transactionId;
        mAckMessageId = ackMessageId;
    }

    /**
     * Unlike the other inputs, the error code comes from the caller rather than from the state
     * data.
     */
    public static ErrorReportInput createFrom(BatteryStateData data, ErrorCode errorCode, StringValue ackMessageId) {
        return new ErrorReportInput(errorCode, data.getTransactionId(), ackMessageId);
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public StringValue getAckMessageId() {
        return mAckMessageId;
    }
}
