package onlineservices.rbc.event;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.Timeout;

/**
 * Ends a settings job whose vehicle answer has not come in time.
 */
public class SettingJobVehicleTimeout extends Timeout {

    public SettingJobVehicleTimeout(CloudJobData.TimeoutId timeoutId) {
        super(timeoutId);
    }
}
