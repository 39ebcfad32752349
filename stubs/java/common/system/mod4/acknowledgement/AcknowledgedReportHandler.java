// Stand-in for the platform library's acknowledgement handling: the cloud acknowledges a report on
// its *_ACK topic with the report's message id, and the report leaves the unacknowledged cache.
package common.system.mod4.acknowledgement;

import com.google.protobuf.StringValue;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import mindroid.os.Bundle;

public class AcknowledgedReportHandler<T extends CloudJobData> implements EventHandler<T> {

    private static final Logger LOG = Logger.getLogger(AcknowledgedReportHandler.class, "MOD4");

    private final UnacknowledgedReportCache mCache;

    /** The self sender is taken as the platform does; a resend check that finds nothing just ends. */
    public AcknowledgedReportHandler(UnacknowledgedReportCache cache, SelfSender selfSender) {
        mCache = cache;
    }

    @Override
    public void handle(Object event, Bundle bundle, T stateData) {
        final String messageId = ((StringValue) event).getValue();
        if (mCache.acknowledge(messageId)) {
            LOG.info("Report {0} acknowledged.", messageId);
        } else {
            LOG.warn("Acknowledgement for unknown report {0}.", messageId);
        }
    }
}
