// Stand-in for the platform library's protobuf wrapper factories, written from their callers.
package common.system.mod4.util;

import com.google.protobuf.FloatValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;

public final class ProtobufFactories {

    private ProtobufFactories() {
    }

    public static StringValue createStringValue(String value) {
        return StringValue.of(value);
    }

    public static Int32Value createInt32ValueFromLong(long value) {
        return Int32Value.of(Math.toIntExact(value));
    }

    public static FloatValue createFloatValue(double value) {
        return FloatValue.of((float) value);
    }
}
