// Stand-in for the platform library's report sender builder, written from its callers.
package common.system.mod4.reports;

import com.google.protobuf.Message;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;

import java.util.function.Function;

import pubsub.broker.MessageBroker;

public class ReportSenderBuilder {

    private MessageBroker mMessageBroker;
    private Function<?, ? extends Message> mReportMapper;
    private LastSentReports mLastSentReports;
    private UnacknowledgedReportCache mUnacknowledgedReportCache;
    private SendingObserverFactory mSendingObserverFactory;

    public ReportSenderBuilder setMessageBroker(MessageBroker messageBroker) {
        mMessageBroker = messageBroker;
        return this;
    }

    public <I, R extends Message> ReportSenderBuilder setReportMapper(Function<I, R> reportMapper) {
        mReportMapper = reportMapper;
        return this;
    }

    public ReportSenderBuilder setLastSentReportsCache(LastSentReports lastSentReports) {
        mLastSentReports = lastSentReports;
        return this;
    }

    public ReportSenderBuilder setUnacknowledgedReportCache(UnacknowledgedReportCache unacknowledgedReportCache) {
        mUnacknowledgedReportCache = unacknowledgedReportCache;
        return this;
    }

    public ReportSenderBuilder setSendingObserverFactory(SendingObserverFactory sendingObserverFactory) {
        mSendingObserverFactory = sendingObserverFactory;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <I, R extends Message> ReportSender<I, R> build() {
        return new ReportSender<>(mMessageBroker, (Function<I, R>) mReportMapper, mLastSentReports,
                mUnacknowledgedReportCache, mSendingObserverFactory);
    }
}
