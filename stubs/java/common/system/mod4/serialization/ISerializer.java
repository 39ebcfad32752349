// Stand-in for the platform library's serializer of persisted values, written from its callers.
package common.system.mod4.serialization;

public interface ISerializer {

    String serialize(Object value);

    <T> T deserialize(String text, Class<T> type);
}
