// Stand-in for the platform library's record of the last report sent per topic: a report is a
// duplicate when it equals the last one sent on its topic, message id and capture time aside.
package common.system.mod4.reports;

import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Message;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import pubsub.PubSubTopic;

public class LastSentReports {

    private static final String[] IGNORED_FIELDS = {"message_id", "car_captured_time"};

    private final Map<PubSubTopic, Message> mLastSent = new ConcurrentHashMap<>();

    public boolean isDuplicate(PubSubTopic topic, Message report) {
        final Message last = mLastSent.get(topic);
        return last != null && Objects.equals(comparable(last), comparable(report));
    }

    public void put(PubSubTopic topic, Message report) {
        mLastSent.put(topic, report);
    }

    /** Forgets the report sent on the topic, so that the next one is not taken as its duplicate. */
    public void remove(PubSubTopic topic) {
        mLastSent.remove(topic);
    }

    private static Message comparable(Message report) {
        final Message.Builder builder = report.toBuilder();
        for (String name : IGNORED_FIELDS) {
            final FieldDescriptor field = report.getDescriptorForType().findFieldByName(name);
            if (field != null) {
                builder.clearField(field);
            }
        }
        return builder.build();
    }
}
