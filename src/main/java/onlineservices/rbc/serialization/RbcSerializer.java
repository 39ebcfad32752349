/*
 * Routes each value by its type. A StatefulBool goes to its own serializer in both directions, and
 * anything else goes through one Gson instance, whose adapter writes a Duration as its ISO-8601
 * text and parses that text back.
 */
package onlineservices.rbc.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import common.system.mod4.serialization.ISerializer;

import domain.vehicle.v1.models.StatefulBool;

import java.io.IOException;
import java.time.Duration;

/**
 * Serializes the saved state values: StatefulBool through StatefulBoolSerializer, the vehicle's
 * other values as JSON of their fields, with durations in ISO-8601 form (e.g. PT30M).
 */
public class RbcSerializer implements ISerializer {

    private final StatefulBoolSerializer mStatefulBoolSerializer = new StatefulBoolSerializer();

    /**
     * nullSafe wraps the adapter so a null Duration is written and read as JSON null instead of
     * reaching write or read.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(Duration.class, new DurationAdapter().nullSafe())
            .create();

    @Override
    public String serialize(Object value) {
        if (value instanceof StatefulBool) {
            return mStatefulBoolSerializer.serialize((StatefulBool) value);
        }
        return mGson.toJson(value);
    }

    @Override
    public <T> T deserialize(String text, Class<T> type) {
        // Compares the requested class exactly, so here a subclass of StatefulBool goes to Gson,
        // while serialize, which tests with instanceof, sends it to the StatefulBoolSerializer.
        if (type == StatefulBool.class) {
            return type.cast(mStatefulBoolSerializer.deserialize(text));
        }
        return mGson.fromJson(text, type);
    }

    private static final class DurationAdapter extends TypeAdapter<Duration> {
        @Override
        public void write(JsonWriter out, Duration value) throws IOException {
            out.value(value.toString());
        }

        @Override
        public Duration read(JsonReader in) throws IOException {
            return Duration.parse(in.nextString());
        }
    }
}
