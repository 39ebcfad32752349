// Stand-in for the configuration service's listener, written from its callers: told which watched
// topics changed state.
package coreservices.configuration;

import java.util.Map;

import pubsub.PubSubTopic;

public interface PubSubTopicStateListener {

    void onPubSubTopicStateChanged(Map<PubSubTopic, PubSubTopicState> changedStates);
}
