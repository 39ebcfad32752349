/*
 * Fixed Duration values for waits, response and initialization timeouts, debounce windows,
 * report-sent timeouts and the publish retry wait. Duration is immutable, so callers cannot alter
 * these shared static instances.
 */
package onlineservices.rbc.constants;

import java.time.Duration;

public class TimeoutConstants {

    public static final Duration START_CHARGING_WAIT_DURATION = Duration.ofSeconds(3);

    public static final Duration VEHICLE_RESPONSE_TIMEOUT = Duration.ofSeconds(60);
    /**
     * The whole initialization gets 120 s, while each of the three initialization report timeouts
     * below gets 60 s.
     */
    public static final Duration INITIALIZATION_TIMEOUT = Duration.ofSeconds(120);
    public static final Duration INITIALIZATION_PLUG_REPORT_TIMEOUT = Duration.ofSeconds(60);
    public static final Duration INITIALIZATION_SETTINGS_REPORT_TIMEOUT = Duration.ofSeconds(60);
    public static final Duration INITIALIZATION_STATE_REPORT_TIMEOUT = Duration.ofSeconds(60);

    /**
     * Each debounce window here and below is 3 s, much shorter than the matching 20 s report-sent
     * timeout.
     */
    public static final Duration CLAMP15_LAST_REPORT_SENT_TIMEOUT = Duration.ofSeconds(20);
    public static final Duration CLAMP15_DEBOUNCING_TIMEOUT = Duration.ofSeconds(3);

    public static final Duration MODIFY_SETTINGS_DEBOUNCING_TIMEOUT = Duration.ofSeconds(3);
    public static final Duration BATTERY_CHARGING_MONITOR_DEBOUNCING_TIMEOUT = Duration.ofSeconds(3);

    public static final Duration BATTERY_CHARGING_MONITOR_REPORT_TIMEOUT = Duration.ofSeconds(20);
    public static final Duration STOP_CHARGING_WAIT_DURATION = Duration.ofSeconds(3);

    public static final Duration CHARGING_SETTINGS_REPORT_SENT_TIMEOUT = Duration.ofSeconds(20);
    public static final Duration CHARGING_SETTINGS_DEBOUNCING_TIMEOUT = Duration.ofSeconds(3);

    public static final Duration CHARGING_PLUG_DEBOUNCING_TIMEOUT = Duration.ofSeconds(3);
    public static final Duration CHARGING_PLUG_REPORT_SENT_TIMEOUT = Duration.ofSeconds(20);

    /**
     * At 5 s this is shorter than every report timeout in this class, which are 20 s or 60 s.
     */
    public static final Duration CHARGING_PROCESS_INFORMATION_NOT_READY_FOR_CHARGE_TIMEOUT = Duration.ofSeconds(5);

    public static final Duration PUBLISH_RETRY_WAIT_DURATION = Duration.ofSeconds(10);
}
