// Stand-in for the vehicle's configuration service: all instances share one table of topic states,
// every topic enabled at first; setEnabled changes a topic and tells the listeners that watch it.
package coreservices.configuration;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import pubsub.PubSubTopic;

public class ConfigurationManager {

    private static final Map<PubSubTopic, Boolean> DISABLED = new ConcurrentHashMap<>();
    private static final Map<PubSubTopicStateListener, Set<PubSubTopic>> LISTENERS = new ConcurrentHashMap<>();

    /** Every topic enabled again and no listeners, as after a fresh start. */
    public static void reset() {
        DISABLED.clear();
        LISTENERS.clear();
    }

    public static void setEnabled(PubSubTopic topic, boolean enabled) {
        if (enabled) {
            DISABLED.remove(topic);
        } else {
            DISABLED.put(topic, true);
        }
        LISTENERS.forEach((listener, topics) -> {
            if (topics.contains(topic)) {
                listener.onPubSubTopicStateChanged(Map.of(topic, new PubSubTopicState(enabled)));
            }
        });
    }

    public PubSubTopicState getState(PubSubTopic topic) {
        return new PubSubTopicState(!DISABLED.containsKey(topic));
    }

    public void addStateListener(PubSubTopicStateListener listener, Set<PubSubTopic> topics) {
        LISTENERS.put(listener, Set.copyOf(topics));
    }
}
