// Stand-in for the platform library's resending of unacknowledged reports: a report still in the
// cache after the wait is published again, and checked again after the next wait.
package common.system.mod4.acknowledgement;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import java.time.Duration;
import java.util.function.Consumer;

import mindroid.os.Bundle;

import pubsub.MessageObservable;
import pubsub.MessageObserver;
import pubsub.broker.MessageBroker;

public class UnacknowledgedReportHandler<T extends CloudJobData> implements EventHandler<T>, Consumer<UnacknowledgedReport> {

    public static final Duration RESEND_WAIT = Duration.ofSeconds(30);

    private static final Logger LOG = Logger.getLogger(UnacknowledgedReportHandler.class, "MOD4");

    private final UnacknowledgedReportCache mCache;
    private final SelfSender mSelfSender;
    private final MessageBroker mMessageBroker;

    public UnacknowledgedReportHandler(UnacknowledgedReportCache cache, SelfSender selfSender, MessageBroker messageBroker) {
        mCache = cache;
        mSelfSender = selfSender;
        mMessageBroker = messageBroker;
    }

    /** A new report in the cache: check it after the wait. */
    @Override
    public void accept(UnacknowledgedReport report) {
        mSelfSender.sendDelayed(report, RESEND_WAIT);
    }

    @Override
    public void handle(Object event, Bundle bundle, T stateData) {
        final UnacknowledgedReport report = (UnacknowledgedReport) event;
        final UnacknowledgedReportCache.Entry entry = mCache.get(report.getMessageId());
        if (entry != null) {
            LOG.info("Report {0} not acknowledged, published again on {1}.", report.getMessageId(), entry.getTopic());
            mMessageBroker.publish(entry.getTopic(), entry.getReport(), new MessageObservable(new MessageObserver()));
            mSelfSender.sendDelayed(report, RESEND_WAIT);
        }
    }
}
