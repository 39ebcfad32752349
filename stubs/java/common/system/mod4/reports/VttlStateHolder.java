// Stand-in for the platform library's holder of the enabled report topics: none until set.
package common.system.mod4.reports;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import pubsub.PubSubTopic;

public class VttlStateHolder implements IVttlStateHolder {

    private Set<PubSubTopic> mEnabledPubSubTopics = Collections.emptySet();

    @Override
    public Set<PubSubTopic> getEnabledPubSubTopics() {
        return mEnabledPubSubTopics;
    }

    @Override
    public void setEnabledPubSubTopics(Set<PubSubTopic> enabledPubSubTopics) {
        mEnabledPubSubTopics = Collections.unmodifiableSet(new HashSet<>(enabledPubSubTopics));
    }
}
