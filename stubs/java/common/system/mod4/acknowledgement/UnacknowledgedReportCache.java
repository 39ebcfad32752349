// Stand-in for the platform library's cache of published reports that the cloud has not
// acknowledged yet; each new one is announced to the observer.
package common.system.mod4.acknowledgement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import pubsub.PubSubTopic;

public class UnacknowledgedReportCache {

    private final Map<String, Entry> mReports = new ConcurrentHashMap<>();
    private Consumer<UnacknowledgedReport> mNewReportObserver = report -> { };

    public void setNewReportObserver(Consumer<UnacknowledgedReport> newReportObserver) {
        mNewReportObserver = newReportObserver;
    }

    public void add(PubSubTopic topic, String messageId, Object report) {
        mReports.put(messageId, new Entry(topic, report));
        mNewReportObserver.accept(new UnacknowledgedReport(messageId));
    }

    /** The entry, or null once it is acknowledged. */
    public Entry get(String messageId) {
        return mReports.get(messageId);
    }

    public boolean acknowledge(String messageId) {
        return mReports.remove(messageId) != null;
    }

    public static final class Entry {
        private final PubSubTopic mTopic;
        private final Object mReport;

        private Entry(PubSubTopic topic, Object report) {
            mTopic = topic;
            mReport = report;
        }

        public PubSubTopic getTopic() {
            return mTopic;
        }

        public Object getReport() {
            return mReport;
        }
    }
}
