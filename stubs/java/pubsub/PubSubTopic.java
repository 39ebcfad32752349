// Stand-in for the vehicle's publish/subscribe topic catalogue, written from its callers: the topics
// the service subscribes to and publishes on.
package pubsub;

public interface PubSubTopic {

    String name();

    enum Vehicle implements PubSubTopic {
        CLAMP_15,
        ESTIMATED_CRUISING_RANGE_PRIMARY
    }

    interface BatteryChargeManagement {

        enum Cloud implements PubSubTopic {
            START_CHARGING,
            STOP_CHARGING,
            SET_SETTINGS,
            STATE_REPORT,
            STATE_REPORT_FOR_START_CHARGING_JOB,
            STATE_REPORT_FOR_STOP_CHARGING_JOB,
            ERROR_REPORT,
            ERROR_REPORT_FOR_SETTINGS_JOB,
            ERROR_REPORT_FOR_START_CHARGING_JOB,
            ERROR_REPORT_FOR_STOP_CHARGING_JOB,
            PLUG_REPORT,
            SETTINGS_REPORT,
            SETTINGS_REPORT_FOR_SETTINGS_JOB,
            PLUG_REPORT_ACK,
            SETTINGS_REPORT_ACK,
            SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK,
            STATE_REPORT_ACK,
            STATE_REPORT_FOR_START_CHARGING_JOB_ACK,
            STATE_REPORT_FOR_STOP_CHARGING_JOB_ACK,
            ERROR_REPORT_ACK
        }

        enum Vehicle implements PubSubTopic {
            IMMEDIATE_CHARGING_OPTIONS,
            CHARGING_PROCESS_INFORMATION,
            CHARGING_PLUG_A,
            IMMEDIATE_ACTIONS,
            NOTIFICATIONS,
            UPDATE_IMMEDIATE_ACTIONS,
            UPDATE_IMMEDIATE_CHARGING_OPTIONS
        }
    }
}
