/*
 * Publishes a payload to a message broker and publishes it again after the broker reports errors.
 * publish creates a PublishObserver and its observable, then captures the state data's current
 * timeout id in a PublishRetryWaitEvent. It links that event back into the observer and publishes
 * once. The observer later sends the event to itself with a delay, and handle publishes it again
 * only if the same timeout id is still current. The single event object carries the topic,
 * payload, observable and job id, so every retry reuses them.
 */
package onlineservices.rbc.handler.cloud;

import common.system.mod4.handler.CloudJobData.TimeoutId;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import java.util.Optional;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.PublishRetryWaitEvent;

import pubsub.MessageObservable;
import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class PublishWithRetryHandler implements EventHandler<BatteryStateData> {

    private final static Logger LOG = LoggerUtil.getLogger(PublishWithRetryHandler.class);

    private final MessageBroker mMessageBroker;
    private final SelfSender mSelfSender;

    public PublishWithRetryHandler(MessageBroker messageBroker, SelfSender selfSender) {
        mMessageBroker = messageBroker;
        mSelfSender = selfSender;
    }

    @Override
    public void handle(Object event, Bundle bundle, BatteryStateData stateData) {
        if (event instanceof PublishRetryWaitEvent) {
            PublishRetryWaitEvent publishRetryWaitEvent = (PublishRetryWaitEvent) event;
            PubSubTopic topic = publishRetryWaitEvent.getTopic();

            Optional<TimeoutId> timeoutIdOptional = stateData.timeoutId();
            // The job-id comparison drops retries left from a job that is no longer the current
            // one, so a late retry does not publish under another job.
            if (timeoutIdOptional.isPresent() && timeoutIdOptional.get().equals(publishRetryWaitEvent.getJobId())) {
                LOG.info("Next publish on topic: {0} will be sent to messageBroker.", topic);
                doPublish(publishRetryWaitEvent);
            } else {
                LOG.info("{0} topic publish was called but job, which has invoke retry mechanism, has already finished. ", topic);
            }
        } else {
            LOG.error("PublishWithRetryHandler received object of class {0} and expected {1}", (event != null ? event.getClass().getName() : "null"), PublishRetryWaitEvent.class);
        }
    }

    public void publish(PubSubTopic topic, Object payloadObject, BatteryStateData stateData) {
        PublishObserver publishObserver = new PublishObserver(mSelfSender, stateData);
        MessageObservable publishMessageObservable = new MessageObservable(publishObserver);

        PublishRetryWaitEvent publishRetryWaitEvent = createPublishRetryWaitEvent(topic, payloadObject, publishMessageObservable, stateData);
        // Linking must happen before doPublish, because an error on the first attempt makes the
        // observer read this event to schedule the retry.
        publishObserver.initialize(publishRetryWaitEvent);

        doPublish(publishRetryWaitEvent);
    }

    private void doPublish(PublishRetryWaitEvent publishRetryWaitEvent) {
        mMessageBroker.publish(publishRetryWaitEvent.getTopic(), publishRetryWaitEvent.getPayloadObject(), publishRetryWaitEvent.getMessageObservable());
    }


    private PublishRetryWaitEvent createPublishRetryWaitEvent(PubSubTopic topic,
                                                              Object payloadObject,
                                                              MessageObservable messageObservable,
                                                              BatteryStateData stateData) {
        // With no current timeout id, an error is logged but the event is still built and
        // published, using a TimeoutId that wraps null as its job id.
        TimeoutId initiatingJobId = stateData.timeoutId().orElseGet(() -> {
            LOG.error("Job is unavailable. Synchronization error!");
            return new TimeoutId(null);
        });
        return new PublishRetryWaitEvent(topic, payloadObject, messageObservable, initiatingJobId);
    }

}
