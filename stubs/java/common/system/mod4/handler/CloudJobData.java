// Stand-in for the platform library's job state: the current cloud job, the id that its timeouts
// carry, and the clamp 15 value.
package common.system.mod4.handler;

import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.StatefulBool;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

public abstract class CloudJobData {

    private static final Logger LOG = Logger.getLogger(CloudJobData.class, "MOD4");
    private static final AtomicLong NEXT_ID = new AtomicLong();

    private StatefulBool mClamp15;
    private Object mCurrentJob;
    private TimeoutId mTimeoutId;

    protected CloudJobData(StatefulBool clamp15) {
        mClamp15 = clamp15;
    }

    public Optional<Object> currentJob() {
        return Optional.ofNullable(mCurrentJob);
    }

    public TimeoutId assignCurrentJob(Object job) {
        mCurrentJob = job;
        mTimeoutId = new TimeoutId(String.valueOf(NEXT_ID.incrementAndGet()));
        return mTimeoutId;
    }

    public void removeCurrentJob(Class callerClass) {
        LOG.debug("Job {0} removed by {1}", mCurrentJob, callerClass.getSimpleName());
        mCurrentJob = null;
        mTimeoutId = null;
    }

    public Optional<TimeoutId> timeoutId() {
        return Optional.ofNullable(mTimeoutId);
    }

    public StatefulBool getClamp15() {
        return mClamp15;
    }

    public void setClamp15(StatefulBool clamp15) {
        mClamp15 = clamp15;
    }

    @Override
    public String toString() {
        return "CloudJobData{currentJob=" + mCurrentJob + ", timeoutId=" + mTimeoutId + ", clamp15=" + mClamp15 + "}";
    }

    public static final class TimeoutId {
        private final String mId;

        public TimeoutId(String id) {
            mId = id;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TimeoutId && Objects.equals(mId, ((TimeoutId) o).mId);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mId);
        }

        @Override
        public String toString() {
            return "TimeoutId{" + mId + "}";
        }
    }
}
