// Stand-in for the platform library's message id generator: a unique id per report, naming its topic.
package common.system.mod4.acknowledgement;

import com.google.protobuf.StringValue;

import java.util.UUID;

import pubsub.PubSubTopic;

public final class AcknowledgementMessageIdGenerator {

    private AcknowledgementMessageIdGenerator() {
    }

    public static StringValue generateForTopic(PubSubTopic topic) {
        return StringValue.of(topic.name() + "-" + UUID.randomUUID());
    }
}
