// Stand-in for the platform library's report helpers, written from their callers.
package common.system.mod4.util;

import com.google.protobuf.Timestamp;

import java.time.Instant;
import java.util.Map;
import java.util.function.Function;

public final class ReportDefaultValueUtils {

    private ReportDefaultValueUtils() {
    }

    public static Timestamp createUtcTimestamp() {
        final Instant now = Instant.now();
        return Timestamp.newBuilder().setSeconds(now.getEpochSecond()).setNanos(now.getNano()).build();
    }

    /** The value mapped to the key read from source; the default when source is null or the key has no entry. */
    public static <S, K, V> V nullsafeFromMap(Map<K, V> map, S source, Function<S, K> keyGetter, V defaultValue) {
        if (source == null) {
            return defaultValue;
        }
        final V value = map.get(keyGetter.apply(source));
        return value != null ? value : defaultValue;
    }
}
