package onlineservices.rbc.event;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.Timeout;

/**
 * Ends a start charging job whose vehicle answer has not come in time.
 */
public class VehicleTimeout extends Timeout {

    public VehicleTimeout(CloudJobData.TimeoutId timeoutId) {
        super(timeoutId);
    }
}
