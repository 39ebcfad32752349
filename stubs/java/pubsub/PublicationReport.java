// Stand-in for the broker's report on a failed publication, written from its callers.
package pubsub;

public class PublicationReport {

    private final int mErrorCode;

    public PublicationReport(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
