/*
 * Sends charging plug reports built from the battery state data, through one report sender that is
 * set up once with the message broker, the last-sent reports cache, the unacknowledged report
 * cache and a sending observer factory, and that uses PlugReportGenerator.generate as its mapper.
 * Each send picks the topic for the data, makes an acknowledgement message id for that topic,
 * wraps the data and the id in a PlugReportInput, and passes it on with the data's vttl state
 * holder and the send mode.
 */
package onlineservices.rbc.reports;

import static common.system.mod4.reports.SendMode.SEND_IF_NOT_DUPLICATED;
import static onlineservices.rbc.LoggerUtil.getLogger;

import com.google.protobuf.StringValue;

import common.system.mod4.acknowledgement.AcknowledgementMessageIdGenerator;
import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.IVttlStateHolder;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.ReportSenderBuilder;
import common.system.mod4.reports.SendMode;
import common.system.mod4.reports.SendingObserverFactory;

import domain.backend.proto.TTRBCCOChargingPlugReportV1;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.inputs.PlugReportInput;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

/**
 * Sends charging plug reports through a ReportSender whose mapper is
 * PlugReportGenerator.generate.
 */
public class PlugReportSender {

    private static final Logger LOG = getLogger(PlugReportSender.class);

    private final common.system.mod4.reports.ReportSender<PlugReportInput, TTRBCCOChargingPlugReportV1> mReportSender;

    /**
     * Package-private, so only code in the reports package can create a sender.
     */
    PlugReportSender(MessageBroker messageBroker,
                     LastSentReports lastSentReports,
                     UnacknowledgedReportCache unacknowledgedReportCache,
                     SendingObserverFactory sendingObserverFactory) {

        mReportSender = new ReportSenderBuilder()
                .setMessageBroker(messageBroker)
                .setReportMapper(PlugReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    /**
     * Uses SEND_IF_NOT_DUPLICATED; a caller that needs another mode calls the overload below.
     */
    public TTRBCCOChargingPlugReportV1 send(BatteryStateData data) {
        return send(data, SEND_IF_NOT_DUPLICATED);
    }

    public TTRBCCOChargingPlugReportV1 send(BatteryStateData data, SendMode sendMode) {

        LOG.info("Sending new Plug Report " + TTRBCCOChargingPlugReportV1.class.getSimpleName());

        PubSubTopic pubSubTopic = PubSubTopicDispatcher.getTopicForPlugReport(data);

        // The topic has to be known before this step, because the message id is generated for that
        // topic.
        StringValue ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);

        // The id goes into the input that the mapper receives.
        PlugReportInput plugReportInput = PlugReportInput.createFrom(data, ackMessageId);

        IVttlStateHolder vttlStateHolder = data.getVttlStateHolder();

        // The caller gets back whatever report sendAndReturn returns.
        return mReportSender.sendAndReturn(plugReportInput, vttlStateHolder, pubSubTopic, sendMode);
    }
}
