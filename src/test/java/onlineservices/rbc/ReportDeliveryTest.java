/*
 * Tests when charging reports reach the cloud. A disabled topic holds back the state report until
 * the topic is enabled. Settling clamp 15 on twice yields one state report, while settling it off
 * twice yields two state and two plug reports. A report is published again until its message id is
 * acknowledged. Timing is driven only by firing the fixture's queued self-sent events.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.clamp15;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.protobuf.StringValue;

import common.system.mod4.acknowledgement.UnacknowledgedReport;

import coreservices.configuration.ConfigurationManager;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import java.io.File;
import java.util.List;

import onlineservices.rbc.event.debouncing.Clamp15DebouncingTimeoutEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;

class ReportDeliveryTest {

    /**
     * JUnit creates a new temporary directory for each test, and each fixture is given it as its
     * preferences location.
     */
    @TempDir
    File preferences;

    /**
     * Publishes the clamp 15 value, then fires the pending debounce timeout so that the value
     * counts as settled without waiting.
     */
    private static void clamp15Settles(RbcFixture fixture, boolean on) {
        fixture.publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(on));
        fixture.selfSender.fire(Clamp15DebouncingTimeoutEvent.class);
    }

    @Test
    void noReportOnADisabledTopicAndAReportAsSoonAsItIsEnabled() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        // The topic is disabled and the queued events drained before clamp 15 changes, so the
        // change meets a topic that is already disabled.
        ConfigurationManager.setEnabled(Cloud.STATE_REPORT, false);
        fixture.selfSender.drain();

        clamp15Settles(fixture, true);
        assertTrue(fixture.on(Cloud.STATE_REPORT).isEmpty());

        // Enabling the topic with no new vehicle input publishes exactly one message, on the state
        // report topic, and records the topic among the enabled ones in the stored state.
        ConfigurationManager.setEnabled(Cloud.STATE_REPORT, true);
        fixture.selfSender.drain();
        assertEquals(List.of(Cloud.STATE_REPORT), fixture.topics());
        assertTrue(fixture.rbc.getStateData().getVttlStateHolder().getEnabledPubSubTopics().contains(Cloud.STATE_REPORT));
    }

    @Test
    void aDuplicateIsNotSentAgainUnlessSentAlways() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();

        clamp15Settles(fixture, true);
        // The second identical settlement sends no second state report.
        clamp15Settles(fixture, true);
        assertEquals(List.of(Cloud.STATE_REPORT), fixture.topics());

        fixture.published.clear();
        // Unlike the on case, each unchanged off settlement publishes again.
        clamp15Settles(fixture, false);
        clamp15Settles(fixture, false);
        assertEquals(2, fixture.on(Cloud.STATE_REPORT).size());
        assertEquals(2, fixture.on(Cloud.PLUG_REPORT).size());
    }

    @Test
    void aReportIsPublishedAgainUntilItIsAcknowledged() {
        RbcFixture fixture = new RbcFixture(preferences).initialized();
        clamp15Settles(fixture, true);
        TTRBCCOChargingStateReportV4 report = fixture.last(Cloud.STATE_REPORT);
        fixture.published.clear();

        // Firing every pending unacknowledged-report event resends the kept report once, equal in
        // every field, message id included.
        fixture.selfSender.fireAll(UnacknowledgedReport.class);
        assertEquals(1, fixture.on(Cloud.STATE_REPORT).stream().filter(report::equals).count());

        // The acknowledgement carries the message id as a string. After it, firing those events
        // again resends nothing with that id.
        fixture.publish(Cloud.STATE_REPORT_ACK, StringValue.of(report.getMessageId().getValue()));
        fixture.published.clear();
        fixture.selfSender.fireAll(UnacknowledgedReport.class);
        assertTrue(fixture.on(Cloud.STATE_REPORT).stream().map(TTRBCCOChargingStateReportV4.class::cast)
                .noneMatch(resent -> resent.getMessageId().equals(report.getMessageId())));
    }
}
