// Stand-in for the platform library's factory of report publication observers: when the broker
// refuses a report, the topic's last-sent record is dropped so that the report is not taken as sent.
// The report stays in the unacknowledged cache, which republishes it; the broker and handler are
// taken as the platform does, but this in-process stand-in calls the observer on the loop already.
package common.system.mod4.reports;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;

import mindroid.os.Handler;

import pubsub.MessageObservable;
import pubsub.MessageObserver;
import pubsub.PubSubTopic;
import pubsub.PublicationReport;
import pubsub.broker.MessageBroker;

public class SendingObserverFactory {

    private static final Logger LOG = Logger.getLogger(SendingObserverFactory.class, "MOD4");

    private final LastSentReports mLastSentReports;

    public SendingObserverFactory(UnacknowledgedReportCache unacknowledgedReportCache,
                                  LastSentReports lastSentReports,
                                  MessageBroker messageBroker,
                                  Handler handler) {
        mLastSentReports = lastSentReports;
    }

    public MessageObservable create(PubSubTopic topic, String messageId) {
        return new MessageObservable(new MessageObserver() {
            @Override
            public void onError(int id, PublicationReport report) {
                LOG.warn("Report {0} on {1} was refused with error {2}; it stays unacknowledged.", messageId, topic, report.getErrorCode());
                mLastSentReports.remove(topic);
            }
        });
    }
}
