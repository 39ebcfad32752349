// Stand-in for the platform library's report sender: builds the report with the mapper and publishes
// it only if its topic is enabled and, in SEND_IF_NOT_DUPLICATED, only if it differs from the last
// report sent on that topic. A published report is kept until the cloud acknowledges it.
package common.system.mod4.reports;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;
import com.google.protobuf.StringValue;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;

import java.util.function.Function;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class ReportSender<I, R extends Message> {

    private static final Logger LOG = Logger.getLogger(ReportSender.class, "MOD4");

    private final MessageBroker mMessageBroker;
    private final Function<I, R> mReportMapper;
    private final LastSentReports mLastSentReports;
    private final UnacknowledgedReportCache mUnacknowledgedReportCache;
    private final SendingObserverFactory mSendingObserverFactory;

    ReportSender(MessageBroker messageBroker, Function<I, R> reportMapper, LastSentReports lastSentReports,
                 UnacknowledgedReportCache unacknowledgedReportCache, SendingObserverFactory sendingObserverFactory) {
        mMessageBroker = messageBroker;
        mReportMapper = reportMapper;
        mLastSentReports = lastSentReports;
        mUnacknowledgedReportCache = unacknowledgedReportCache;
        mSendingObserverFactory = sendingObserverFactory;
    }

    public R sendAndReturn(I input, IVttlStateHolder vttlStateHolder, PubSubTopic topic, SendMode sendMode) {
        final R report = mReportMapper.apply(input);
        if (!vttlStateHolder.getEnabledPubSubTopics().contains(topic)) {
            LOG.info("Topic {0} is disabled, report not sent.", topic);
        } else if (sendMode == SendMode.SEND_IF_NOT_DUPLICATED && mLastSentReports.isDuplicate(topic, report)) {
            LOG.info("Report on {0} equals the last one sent, not sent again.", topic);
        } else {
            final String messageId = messageIdOf(report);
            mLastSentReports.put(topic, report);
            mUnacknowledgedReportCache.add(topic, messageId, report);
            mMessageBroker.publish(topic, report, mSendingObserverFactory.create(topic, messageId));
        }
        return report;
    }

    private static String messageIdOf(Message report) {
        final FieldDescriptor field = report.getDescriptorForType().findFieldByName("message_id");
        return ((StringValue) report.getField(field)).getValue();
    }
}
