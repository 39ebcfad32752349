// Stand-in for the vehicle's publish/subscribe broker: every instance is a client of one in-process
// bus that delivers each publication to the topic's subscribers, keeps the last payload per topic and
// answers a publication nobody receives with error 503.
package pubsub.broker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import pubsub.MessageListener;
import pubsub.MessageObservable;
import pubsub.PubSubTopic;
import pubsub.PublicationReport;

public class MessageBroker {

    public static final int NO_RECEIVER = 503;

    private static final Map<PubSubTopic, List<MessageListener>> SUBSCRIBERS = new ConcurrentHashMap<>();
    private static final Map<PubSubTopic, Object> LAST_PAYLOADS = new ConcurrentHashMap<>();
    private static final AtomicInteger PUBLICATION_IDS = new AtomicInteger();

    /** Empties the bus: no subscribers and no last payloads, as after a fresh start. */
    public static void reset() {
        SUBSCRIBERS.clear();
        LAST_PAYLOADS.clear();
    }

    public void subscribe(PubSubTopic topic, MessageListener listener) {
        SUBSCRIBERS.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unsubscribe(MessageListener listener) {
        SUBSCRIBERS.values().forEach(listeners -> listeners.remove(listener));
    }

    public int publish(PubSubTopic topic, Object payload, MessageObservable observable) {
        final int id = PUBLICATION_IDS.incrementAndGet();
        LAST_PAYLOADS.put(topic, payload);
        final List<MessageListener> listeners = SUBSCRIBERS.getOrDefault(topic, List.of());
        if (listeners.isEmpty()) {
            observable.notifyError(id, new PublicationReport(NO_RECEIVER));
        }
        listeners.forEach(listener -> listener.onMessage(topic, payload));
        return id;
    }

    /** The last payload published on the topic, or null. */
    public Object getLastPayload(PubSubTopic topic) {
        return LAST_PAYLOADS.get(topic);
    }
}
