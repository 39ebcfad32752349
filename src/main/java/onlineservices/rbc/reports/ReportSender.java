/*
 * Builds the error, state, settings and plug senders once from the same broker, last-sent record,
 * unacknowledged cache and observer factory. The accessors then return the same instance on every
 * call.
 */
package onlineservices.rbc.reports;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendingObserverFactory;

import pubsub.broker.MessageBroker;

/**
 * The senders of the four reports. All of them share one last-sent record and one
 * unacknowledged-report cache.
 */
public class ReportSender {

    private final ErrorReportSender mErrorReportSender;
    private final StateReportSender mStateReportSender;
    private final SettingsReportSender mSettingsReportSender;
    private final PlugReportSender mPlugReportSender;

    /**
     * This constructor takes the unacknowledged cache before the last-sent record, while each
     * sub-sender takes them in the opposite order; keep that in mind when changing either
     * signature.
     */
    public ReportSender(MessageBroker messageBroker,
                        UnacknowledgedReportCache unacknowledgedReportCache,
                        LastSentReports lastSentReports,
                        SendingObserverFactory sendingObserverFactory) {
        // All four senders receive the same objects, so any state kept in those caches is shared
        // across the report types.
        mErrorReportSender = new ErrorReportSender(messageBroker, lastSentReports, unacknowledgedReportCache, sendingObserverFactory);
        mStateReportSender = new StateReportSender(messageBroker, lastSentReports, unacknowledgedReportCache, sendingObserverFactory);
        mSettingsReportSender = new SettingsReportSender(messageBroker, lastSentReports, unacknowledgedReportCache, sendingObserverFactory);
        mPlugReportSender = new PlugReportSender(messageBroker, lastSentReports, unacknowledgedReportCache, sendingObserverFactory);
    }

    public ErrorReportSender errorReport() {
        return mErrorReportSender;
    }

    public StateReportSender stateReport() {
        return mStateReportSender;
    }

    public SettingsReportSender settingsReport() {
        return mSettingsReportSender;
    }

    public PlugReportSender plugReport() {
        return mPlugReportSender;
    }
}
