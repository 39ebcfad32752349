/*
 * Sends an error report for a battery state and an error code through a ReportSender that uses
 * ErrorReportGenerator as its mapper. Each call picks a topic from the data and derives an
 * acknowledgement id for that topic. It then wraps data, code and id in an ErrorReportInput and
 * passes it on with the data's state holder, so the sender can turn the input into the report and
 * publish it.
 */
package onlineservices.rbc.reports;

import com.google.protobuf.StringValue;

import common.system.mod4.acknowledgement.AcknowledgementMessageIdGenerator;
import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.IVttlStateHolder;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.ReportSender;
import common.system.mod4.reports.ReportSenderBuilder;
import common.system.mod4.reports.SendMode;
import common.system.mod4.reports.SendingObserverFactory;

import domain.backend.proto.ErrorReportV2;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.inputs.ErrorReportInput;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class ErrorReportSender {

    private static final Logger LOG = LoggerUtil.getLogger(ErrorReportSender.class);
    private final ReportSender<ErrorReportInput, ErrorReportV2> mReportSender;

    ErrorReportSender(MessageBroker messageBroker,
                      LastSentReports lastSentReports,
                      UnacknowledgedReportCache unacknowledgedReportCache,
                      SendingObserverFactory sendingObserverFactory) {
        mReportSender = new ReportSenderBuilder()
                .setMessageBroker(messageBroker)
                .setReportMapper(ErrorReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    public ErrorReportV2 send(BatteryStateData data, ErrorCode errorCode) {
        LOG.info("Sending new Error Report " + ErrorReportV2.class.getSimpleName());
        // The topic has to be fixed first, because the acknowledgement id is generated per topic
        // and the same topic is then used for sending.
        final PubSubTopic pubSubTopic = PubSubTopicDispatcher.getTopicForErrorReport(data);
        final StringValue ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);
        final ErrorReportInput errorReportInput = ErrorReportInput.createFrom(data, errorCode, ackMessageId);
        final IVttlStateHolder vttlStateHolder = data.getVttlStateHolder();

        // Every call passes SEND_ALWAYS, and the report built by the sender is returned to the
        // caller.
        return mReportSender.sendAndReturn(errorReportInput, vttlStateHolder, pubSubTopic, SendMode.SEND_ALWAYS);
    }
}
