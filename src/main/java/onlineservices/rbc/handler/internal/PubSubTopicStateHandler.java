/*
 * Tracks which report topics are enabled in configuration and sends a report as soon as one
 * becomes newly enabled. handle receives a map of topic states and merges it into the enabled set
 * kept in the VTTL state holder: disabled topics are dropped, newly enabled ones are added, and
 * topics absent from the map keep their previous state. It then runs the sender registered for
 * each newly enabled topic that has one. Senders exist only for the state, settings and plug
 * reports, and each sends with SEND_ALWAYS.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.SendMode;

import coreservices.configuration.PubSubTopicState;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.ReportSender;

import pubsub.PubSubTopic;

public class PubSubTopicStateHandler implements EventHandler<BatteryStateData> {
    private Logger LOG = LoggerUtil.getLogger(PubSubTopicStateHandler.class);
    private final ReportSender mReportSender;
    private final Map<PubSubTopic, Consumer<BatteryStateData>> mSenders;


    public PubSubTopicStateHandler(final ReportSender reportSender) {
        mReportSender = reportSender;
        mSenders = new HashMap<>();
        prepareSenders();
    }

    /**
     * The state-report sender also sets update reason OTHER on the state before sending it.
     */
    private void prepareSenders() {
        mSenders.put(PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT, (stateData) -> mReportSender.stateReport().send(stateData.setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_OTHER), SendMode.SEND_ALWAYS));
        mSenders.put(PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT, (stateData) -> mReportSender.settingsReport().send(stateData, SendMode.SEND_ALWAYS));
        mSenders.put(PubSubTopic.BatteryChargeManagement.Cloud.PLUG_REPORT, (stateData) -> mReportSender.plugReport().send(stateData, SendMode.SEND_ALWAYS));
    }

    @Override
    public void handle(Object event, Bundle data, BatteryStateData stateData) {
        LOG.debug("Received an event: {0} ", event != null ? event.getClass().getSimpleName() : "null");
        // Anything that is not a Map, including null, falls through to the error log. The cast
        // takes the map's keys as topics and its values as their states.
        if (event instanceof Map) {
            LOG.debug("RBC PubSubTopicState changed, received :" + event);
            Map<PubSubTopic, PubSubTopicState> pubSubTopicStateMap = (Map<PubSubTopic, PubSubTopicState>) event;

            Set<PubSubTopic> oldEnabledTopics = stateData.getVttlStateHolder().getEnabledPubSubTopics();
            Predicate<Map.Entry<PubSubTopic, PubSubTopicState>> isEnabled = (Map.Entry<PubSubTopic, PubSubTopicState> entry) -> entry.getValue().isEnabled();
            // Example: with old enabled {A, B} and a map of A enabled, B disabled, C enabled,
            // newEnabledTopics is {C}. A is filtered out because it was already enabled.
            Set<PubSubTopic> newEnabledTopics = pubSubTopicStateMap.entrySet().stream().filter(isEnabled).map(Map.Entry::getKey).filter((PubSubTopic topic) -> !oldEnabledTopics.contains(topic)).collect(Collectors.toSet());

            // Continuing the example: the copy starts as {A, B}, B is removed as disabled, and C
            // is added, giving {A, C}. A topic missing from the map is neither removed nor added.
            Set<PubSubTopic> processedTopics = new HashSet<>(oldEnabledTopics);
            pubSubTopicStateMap.entrySet().stream().filter(isEnabled.negate()).map(Map.Entry::getKey).forEach(processedTopics::remove);
            processedTopics.addAll(newEnabledTopics);

            stateData.getVttlStateHolder().setEnabledPubSubTopics(processedTopics);

            // Only newly enabled topics trigger a send, so A in the example sends nothing again. A
            // topic without a registered sender is skipped.
            newEnabledTopics.stream()
                    .filter(mSenders::containsKey)
                    .map(mSenders::get)
                    .forEach(consumer -> {
                        consumer.accept(stateData);
                    });

        } else {
            LOG.error("Invalid event received. Ignoring.");
        }
    }
}
