// Stand-in for the platform library's dispatcher: every broker message and event is handled on the
// service's loop by the handler registered for its topic or class. A cloud job that arrives while a
// job is current waits in a buffer until no job is current, in arrival order. A Timeout reaches its
// handler only while the job it was started for is current; a job its handler leaves current is ended.
package common.system.mod4.handler;

import common.system.mod4.logger.Logger;

import coreservices.configuration.PubSubTopicStateListener;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import mindroid.os.Bundle;

import pubsub.MessageListener;
import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class JobBufferingDispatcher<T extends CloudJobData> {

    private static final Logger LOG = Logger.getLogger(JobBufferingDispatcher.class, "MOD4");

    private final SelfSender mSelfSender;
    private final Set<PubSubTopic> mJobTopics;
    private final Map<PubSubTopic, EventHandler<T>> mTopicHandlers = new HashMap<>();
    private final Map<Class<?>, EventHandler<T>> mEventHandlers = new HashMap<>();
    private final Map<Class<?>, TimeoutHandler<T>> mTimeoutHandlers = new HashMap<>();
    private final Queue<TopicMessage> mBufferedJobs = new ArrayDeque<>();
    private final MessageListener mTopicListener;
    private final PubSubTopicStateListener mTopicStateListener;
    private InitializationHandler<T> mInitializationHandler;
    private EventHandler<T> mPubSubTopicStateHandler;
    private T mStateData;

    public JobBufferingDispatcher(SelfSender selfSender, Set<PubSubTopic> jobTopics) {
        mSelfSender = selfSender;
        mJobTopics = jobTopics;
        mTopicListener = (topic, payload) -> mSelfSender.send(new TopicMessage(topic, payload));
        mTopicStateListener = states -> mSelfSender.send(new HashMap<>(states));
    }

    public void setInitializationHandler(InitializationHandler<T> initializationHandler) {
        mInitializationHandler = initializationHandler;
    }

    public void setPubSubTopicStateHandler(EventHandler<T> pubSubTopicStateHandler) {
        mPubSubTopicStateHandler = pubSubTopicStateHandler;
    }

    public void setEventHandler(Class<?> eventClass, EventHandler<T> eventHandler) {
        mEventHandlers.put(eventClass, eventHandler);
    }

    public void setTopicHandler(PubSubTopic topic, EventHandler<T> topicHandler) {
        mTopicHandlers.put(topic, topicHandler);
    }

    public void setTimeoutHandler(Class<? extends Timeout> timeoutClass, TimeoutHandler<T> timeoutHandler) {
        mTimeoutHandlers.put(timeoutClass, timeoutHandler);
    }

    /** Posts each broker message through the self sender, so it is handled on the service's loop. */
    public MessageListener getTopicListener() {
        return mTopicListener;
    }

    public PubSubTopicStateListener getTopicStateListener() {
        return mTopicStateListener;
    }

    public void initialize() {
        mStateData = mInitializationHandler.handle();
    }

    public T getStateData() {
        return mStateData;
    }

    public void handle(Object event) {
        if (mStateData == null) {
            LOG.warn("Event {0} ignored: the dispatcher is not initialized or is destroyed.", event);
            return;
        }
        if (event instanceof TopicMessage) {
            final TopicMessage message = (TopicMessage) event;
            if (mJobTopics.contains(message.mTopic) && mStateData.currentJob().isPresent()) {
                LOG.info("Job on {0} buffered while {1} is current.", message.mTopic, mStateData.currentJob().get().getClass().getSimpleName());
                mBufferedJobs.add(message);
            } else {
                handleTopicMessage(message);
            }
        } else if (event instanceof Map) {
            mPubSubTopicStateHandler.handle(event, new Bundle(), mStateData);
        } else if (event instanceof Timeout) {
            handleTimeout((Timeout) event);
        } else {
            final EventHandler<T> handler = event == null ? null : mEventHandlers.get(event.getClass());
            if (handler == null) {
                LOG.error("No handler for event {0}", event);
            } else {
                handler.handle(event, new Bundle(), mStateData);
            }
        }
        while (mStateData != null && mStateData.currentJob().isEmpty() && !mBufferedJobs.isEmpty()) {
            handleTopicMessage(mBufferedJobs.poll());
        }
    }

    public void removeAllSubscribedTopics(MessageBroker messageBroker) {
        messageBroker.unsubscribe(mTopicListener);
    }

    public void destroy() {
        mBufferedJobs.clear();
        mStateData = null;
    }

    private void handleTopicMessage(TopicMessage message) {
        final EventHandler<T> handler = mTopicHandlers.get(message.mTopic);
        if (handler == null) {
            LOG.error("No handler for topic {0}", message.mTopic);
        } else {
            handler.handle(message.mPayload, new Bundle(), mStateData);
        }
    }

    private void handleTimeout(Timeout timeout) {
        final TimeoutHandler<T> handler = mTimeoutHandlers.get(timeout.getClass());
        if (handler == null || !isCurrentJobTimeout(timeout)) {
            LOG.debug("Timeout {0} ignored: its job is not current.", timeout);
            return;
        }
        handler.handle(timeout, mStateData);
        if (isCurrentJobTimeout(timeout)) {
            mStateData.removeCurrentJob(getClass());
        }
    }

    private boolean isCurrentJobTimeout(Timeout timeout) {
        return mStateData.timeoutId().filter(id -> id.equals(timeout.getTimeoutId())).isPresent();
    }

    private static final class TopicMessage {
        private final PubSubTopic mTopic;
        private final Object mPayload;

        private TopicMessage(PubSubTopic topic, Object payload) {
            mTopic = topic;
            mPayload = payload;
        }

        @Override
        public String toString() {
            return mTopic + " " + mPayload;
        }
    }
}
