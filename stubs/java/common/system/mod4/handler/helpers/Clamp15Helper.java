// Stand-in for the platform library's clamp 15 debouncing: a CLAMP_15 value is stored and (re)starts
// the debouncing timeout; the debouncing timeout sends the report; while values keep coming the
// last-report-sent timeout sends one every period.
package common.system.mod4.handler.helpers;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.SelfSender;

import domain.vehicle.v1.models.StatefulBool;

public class Clamp15Helper<T extends CloudJobData> {

    /** Returns whether debouncing is still ongoing after the event. */
    public boolean handleDebouncing(Object event, T stateData, Clamp15Generalizer<T> generalizer) {
        final SelfSender selfSender = generalizer.getSelfSender();
        if (event instanceof StatefulBool) {
            stateData.setClamp15((StatefulBool) event);
            selfSender.removeEvent(generalizer.getDebouncingTimeoutEvent());
            selfSender.sendRemovableEvent(generalizer.getDebouncingTimeoutEvent(), generalizer.getDebouncingTimeout());
            if (!generalizer.isDebouncingOngoing()) {
                selfSender.sendRemovableEvent(generalizer.getLastReportSentEvent(), generalizer.getLastReportSentTimeout());
            }
            return true;
        }
        if (event == generalizer.getDebouncingTimeoutEvent()) {
            selfSender.removeEvent(generalizer.getLastReportSentEvent());
            generalizer.sendReport(stateData);
            return false;
        }
        if (event == generalizer.getLastReportSentEvent()) {
            selfSender.sendRemovableEvent(generalizer.getLastReportSentEvent(), generalizer.getLastReportSentTimeout());
            generalizer.sendReport(stateData);
            return true;
        }
        return generalizer.isDebouncingOngoing();
    }

    public boolean isClamp15SetToOn(T stateData) {
        return stateData.getClamp15() != null && stateData.getClamp15().getValue();
    }

    public boolean isClamp15SetToOff(T stateData) {
        return stateData.getClamp15() != null && !stateData.getClamp15().getValue();
    }
}
