/*
 * Immutable carrier for what a publish retry needs: the topic, the payload, the message observable
 * and the id of the job that asked. The constructor sets all four once, the getters return them as
 * given, and none is checked for null.
 */
package onlineservices.rbc.event;

import common.system.mod4.handler.CloudJobData;

import pubsub.MessageObservable;
import pubsub.PubSubTopic;

/**
 * A job's request to publish again after the broker refused it, while that job is current.
 */
public class PublishRetryWaitEvent {

    private final PubSubTopic mTopic;
    private final Object mPayloadObject;
    private final MessageObservable mMessageObservable;
    /**
     * Ties the retry to the job that requested it, so it can be matched against the job that is
     * current.
     */
    private final CloudJobData.TimeoutId mJobId;

    public PublishRetryWaitEvent(PubSubTopic topic, Object payloadObject, MessageObservable messageObservable,
                                 CloudJobData.TimeoutId jobId) {
        mTopic = topic;
        mPayloadObject = payloadObject;
        mMessageObservable = messageObservable;
        mJobId = jobId;
    }

    public PubSubTopic getTopic() {
        return mTopic;
    }

    public Object getPayloadObject() {
        return mPayloadObject;
    }

    public MessageObservable getMessageObservable() {
        return mMessageObservable;
    }

    public CloudJobData.TimeoutId getJobId() {
        return mJobId;
    }
}
