// Stand-in for the configuration service's topic state, written from its callers.
package coreservices.configuration;

public class PubSubTopicState {

    private final boolean mEnabled;

    public PubSubTopicState(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public String toString() {
        return mEnabled ? "ENABLED" : "DISABLED";
    }
}
