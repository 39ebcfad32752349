// Stand-in for the platform library's job timeout: a delayed event that belongs to one job.
package common.system.mod4.handler;

public abstract class Timeout {

    private final CloudJobData.TimeoutId mTimeoutId;

    protected Timeout(CloudJobData.TimeoutId timeoutId) {
        mTimeoutId = timeoutId;
    }

    public CloudJobData.TimeoutId getTimeoutId() {
        return mTimeoutId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mTimeoutId + "}";
    }
}
