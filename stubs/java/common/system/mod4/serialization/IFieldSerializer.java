// Stand-in for the platform library's serializer of one value type, written from its implementation.
package common.system.mod4.serialization;

public interface IFieldSerializer<T> {

    String serialize(T src);

    T deserialize(String src);
}
