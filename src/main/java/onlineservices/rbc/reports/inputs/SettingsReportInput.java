/*
 * Immutable snapshot for a settings report. createFrom reads the immediate charging options and
 * the transaction id from the state data at call time and pairs them with the acknowledgement id
 * the caller passes in.
 */
package onlineservices.rbc.reports.inputs;

import com.google.protobuf.StringValue;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;

import onlineservices.rbc.data.BatteryStateData;

/**
 * What a settings report is built from, taken from the battery state data when the report is sent.
 */
public final class SettingsReportInput {

    private final ImmediateChargingOptions mImmediateChargingOptions;
    private final String mTransactionId;
    private final StringValue mAckMessageId;

    private SettingsReportInput(ImmediateChargingOptions immediateChargingOptions, String transactionId,
                                StringValue ackMessageId) {
        mImmediateChargingOptions = immediateChargingOptions;
        mTransactionId = transactionId;
        mAckMessageId = ackMessageId;
    }

    /**
     * Holds no error code, unlike the plug and state inputs; only the options and the transaction
     * id are taken from the state data.
     */
    public static SettingsReportInput createFrom(BatteryStateData data, StringValue ackMessageId) {
        return new SettingsReportInput(data.getImmediateChargingOptions(), data.getTransactionId(), ackMessageId);
    }

    public ImmediateChargingOptions getImmediateChargingOptions() {
        return mImmediateChargingOptions;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public StringValue getAckMessageId() {
        return mAckMessageId;
    }
}
