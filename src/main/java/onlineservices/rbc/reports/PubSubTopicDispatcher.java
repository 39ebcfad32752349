/*
 * Static lookups that pick a report topic from the job flags of the battery state data. The checks
 * run in a fixed order, so when several flags hold, the first match wins.
 */
package onlineservices.rbc.reports;

import onlineservices.rbc.data.BatteryStateData;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;

/**
 * Chooses the topic of a report by the current job: the job's own report topic where one exists,
 * else the plain one.
 */
final class PubSubTopicDispatcher {

    private PubSubTopicDispatcher() {
    }

    static PubSubTopic getTopicForErrorReport(BatteryStateData data) {
        // Start charging is checked first, then stop charging, then settings; with no job flag
        // set, the plain error topic is returned.
        if (data.isProcessingStartChargingJob()) {
            return Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB;
        } else if (data.isProcessingStopChargingJob()) {
            return Cloud.ERROR_REPORT_FOR_STOP_CHARGING_JOB;
        } else if (data.isProcessingSettingsJob()) {
            return Cloud.ERROR_REPORT_FOR_SETTINGS_JOB;
        }
        return Cloud.ERROR_REPORT;
    }

    /**
     * A settings job has no state topic of its own here and falls through to the plain state
     * topic.
     */
    static PubSubTopic getTopicForStateReport(BatteryStateData data) {
        if (data.isProcessingStartChargingJob()) {
            return Cloud.STATE_REPORT_FOR_START_CHARGING_JOB;
        } else if (data.isProcessingStopChargingJob()) {
            return Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB;
        }
        return Cloud.STATE_REPORT;
    }

    static PubSubTopic getTopicForSettingsReport(BatteryStateData data) {
        return data.isProcessingSettingsJob() ? Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB : Cloud.SETTINGS_REPORT;
    }

    /**
     * The data is not read, so every plug report goes to the plain plug topic whatever the job.
     */
    static PubSubTopic getTopicForPlugReport(BatteryStateData data) {
        return Cloud.PLUG_REPORT;
    }
}
