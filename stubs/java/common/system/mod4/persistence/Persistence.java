// Stand-in for the platform library's persistence: a value is read from the broker's last payload on
// its topic, else from the shared preferences under the field's name through the serializer, else null.
package common.system.mod4.persistence;

import common.system.mod4.logger.Logger;
import common.system.mod4.serialization.ISerializer;

import mindroid.content.SharedPreferences;

import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class Persistence {

    public static final Logger LOG = Logger.getLogger(Persistence.class, "MOD4");

    private final MessageBroker mMessageBroker;
    private final ISerializer mSerializer;
    private final SharedPreferences mSharedPreferences;

    public Persistence(MessageBroker messageBroker, ISerializer serializer, SharedPreferences sharedPreferences) {
        mMessageBroker = messageBroker;
        mSerializer = serializer;
        mSharedPreferences = sharedPreferences;
    }

    public <V> V retrieveFromCacheOrPersistenceOrNull(PubSubTopic topic, Class<V> type, Enum<?> field) {
        final Object cached = mMessageBroker.getLastPayload(topic);
        if (type.isInstance(cached)) {
            LOG.info("{0} restored from the broker cache.", field.name());
            return type.cast(cached);
        }
        final String persisted = mSharedPreferences.getString(field.name(), null);
        if (persisted != null) {
            LOG.info("{0} restored from the shared preferences.", field.name());
            return mSerializer.deserialize(persisted, type);
        }
        return null;
    }
}
