/*
 * Reacts to failed publications by counting them and, for error codes 400 through 599, sending the
 * stored retry event to itself after a fixed delay. That resend happens only while the state
 * data's current timeout id still equals the job id carried by the retry event. Any other error
 * code is only logged. initialize must be called before any error arrives, because onError reads
 * the retry event.
 */
package onlineservices.rbc.handler.cloud;

import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.PublishRetryWaitEvent;

import pubsub.MessageObserver;
import pubsub.PublicationReport;

public class PublishObserver extends MessageObserver {

    private static final Logger LOG = LoggerUtil.getLogger(PublishObserver.class);

    private final BatteryStateData mStateData;
    private final SelfSender mSelfSender;
    private PublishRetryWaitEvent publishRetryWaitEvent;
    /**
     * Counts errors seen by this observer and is never reset here, so it keeps growing across
     * retries that reuse the same observer.
     */
    private int mAttemptNo;


    public PublishObserver(SelfSender selfSender, BatteryStateData stateData) {
        mSelfSender = selfSender;
        mStateData = stateData;
    }

    public void initialize(PublishRetryWaitEvent publishRetryWaitEvent) {
        this.publishRetryWaitEvent = publishRetryWaitEvent;
    }

    public PublishRetryWaitEvent getPublishRetryWaitEvent() {
        return publishRetryWaitEvent;
    }

    @Override
    public void onError(int id, PublicationReport report) {
        mAttemptNo++;
        LOG.warn("Error received form ViWi. Error code {0}. Number of unsuccessful tries: {1}.", report.getErrorCode(), mAttemptNo);
        if (report.getErrorCode() >= 400 && report.getErrorCode() <= 599) {
            // Example: with current timeout id A and event job id A, error 503 schedules a resend
            // after PUBLISH_RETRY_WAIT_DURATION. If the id is absent or differs, nothing is
            // scheduled.
            if (mStateData.timeoutId().filter(t -> publishRetryWaitEvent.getJobId().equals(t)).isPresent()) {
                    LOG.debug("Next attempt to sent UPDATE_IMMEDIATE_ACTIONS");
                    mSelfSender.sendDelayed(publishRetryWaitEvent, TimeoutConstants.PUBLISH_RETRY_WAIT_DURATION);
            } else {
                LOG.debug("Job has already finished. Timeout occurred. Reports should have been already sent from timeout handler.");
            }
        } else {
            LOG.error("Error, received from ViWi, was not handled.");
        }
    }
}
