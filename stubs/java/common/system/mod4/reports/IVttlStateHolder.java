// Stand-in for the platform library's holder of the enabled report topics, written from its callers.
package common.system.mod4.reports;

import java.util.Set;

import pubsub.PubSubTopic;

public interface IVttlStateHolder {

    Set<PubSubTopic> getEnabledPubSubTopics();

    void setEnabledPubSubTopics(Set<PubSubTopic> enabledPubSubTopics);
}
