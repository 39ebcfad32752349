/*
 * Shared log tag, action mode bounds in minutes, UTC zone id and report timestamp formatter; the
 * private constructor prevents instances.
 */
package onlineservices.rbc.constants;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class RbcConstants {
    public static final String LOG_TAG = "RBC";

    public static final int MINIMAL_ACTION_MODE_VALUE_IN_MINUTES = 10;
    public static final int MAXIMAL_ACTION_MODE_VALUE_IN_MINUTES = 180;
    public static final String TIME_ZONE_ID = "UTC";

    /**
     * [xxx] is an optional offset section: with the UTC zone it prints +00:00, and parsing accepts
     * text with or without an offset.
     */
    public static final DateTimeFormatter REPORT_TIMESTAMP_DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[xxx]")
            .withZone(ZoneOffset.UTC);

    private RbcConstants() {

    }
}
