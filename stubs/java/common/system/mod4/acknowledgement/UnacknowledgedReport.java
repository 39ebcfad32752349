// Stand-in for the platform library's event for a published report that the cloud has not acknowledged yet.
package common.system.mod4.acknowledgement;

public class UnacknowledgedReport {

    private final String mMessageId;

    public UnacknowledgedReport(String messageId) {
        mMessageId = messageId;
    }

    public String getMessageId() {
        return mMessageId;
    }

    @Override
    public String toString() {
        return "UnacknowledgedReport{" + mMessageId + "}";
    }
}
