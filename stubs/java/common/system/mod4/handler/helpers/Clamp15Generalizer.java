// Stand-in for the platform library's clamp 15 debouncing contract, written from its implementation:
// what Clamp15Helper needs from the service.
package common.system.mod4.handler.helpers;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.mindroid.RemovableEvent;

import java.time.Duration;

public interface Clamp15Generalizer<T extends CloudJobData> {

    boolean isDebouncingOngoing();

    RemovableEvent getDebouncingTimeoutEvent();

    RemovableEvent getLastReportSentEvent();

    Duration getDebouncingTimeout();

    Duration getLastReportSentTimeout();

    void sendReport(T stateData);

    SelfSender getSelfSender();
}
