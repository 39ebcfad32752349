/*
 * Publishes the charging state report for battery state data through a shared generic report
 * sender. The steps match the settings sender, but use the state-report topic, StateReportInput,
 * and StateReportGenerator::generate as the mapper. The constructor wires in the message broker,
 * the last-sent and unacknowledged report caches and an observer factory. Each send then resolves
 * the topic, derives an acknowledgement id for it, and passes the input with the data's vttl state
 * holder to sendAndReturn.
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

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.inputs.StateReportInput;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class StateReportSender {

    private static final Logger LOG = getLogger(StateReportSender.class);

    /**
     * Built once per instance in the constructor and reused for every send.
     */
    private final common.system.mod4.reports.ReportSender<StateReportInput, TTRBCCOChargingStateReportV4> mReportSender;

    StateReportSender(MessageBroker messageBroker,
                      LastSentReports lastSentReports,
                      UnacknowledgedReportCache unacknowledgedReportCache,
                      SendingObserverFactory sendingObserverFactory) {

        mReportSender = new ReportSenderBuilder()
                .setMessageBroker(messageBroker)
                .setReportMapper(StateReportGenerator::generate)
                .setLastSentReportsCache(lastSentReports)
                .setUnacknowledgedReportCache(unacknowledgedReportCache)
                .setSendingObserverFactory(sendingObserverFactory)
                .build();
    }

    /**
     * Uses SEND_IF_NOT_DUPLICATED as the send mode; callers that need another SendMode use the
     * overload below.
     */
    public TTRBCCOChargingStateReportV4 send(BatteryStateData data) {
        return send(data, SEND_IF_NOT_DUPLICATED);
    }

    public TTRBCCOChargingStateReportV4 send(BatteryStateData data, SendMode sendMode) {

        LOG.info("Sending new Charging State Report " + TTRBCCOChargingStateReportV4.class.getSimpleName());

        PubSubTopic pubSubTopic = PubSubTopicDispatcher.getTopicForStateReport(data);

        // The acknowledgement id depends on the topic, so it is generated only after the topic is
        // chosen and is then passed into the input.
        StringValue ackMessageId = AcknowledgementMessageIdGenerator.generateForTopic(pubSubTopic);

        StateReportInput stateReportInput = StateReportInput.createFrom(data, ackMessageId);

        IVttlStateHolder vttlStateHolder = data.getVttlStateHolder();

        // Returns whatever report sendAndReturn produces; the input is turned into the protobuf
        // report inside it by the configured mapper.
        return mReportSender.sendAndReturn(stateReportInput, vttlStateHolder, pubSubTopic, sendMode);
    }
}
