// Stand-in for the broker's subscriber callback, written from its callers.
package pubsub;

public interface MessageListener {

    void onMessage(PubSubTopic topic, Object payload);
}
