/*
 * Hosts the remote battery charging dispatcher as a Service. onCreate builds the broker, the
 * preferences provider, the report caches and a Handler that forwards each message object into the
 * dispatcher, then constructs and initializes it. onDestroy saves the dispatcher's state data with
 * a timestamp to the "RBC" preferences, then unsubscribes its topics and destroys it.
 */
package onlineservices.rbc;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.logger.Logger;
import common.system.mod4.mindroid.HandlerSelfSender;
import common.system.mod4.mindroid.SharedPreferencesMode;
import common.system.mod4.mindroid.SharedPreferencesProvider;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendingObserverFactory;

import coreservices.configuration.ConfigurationManager;

import java.time.Instant;

import mindroid.app.Service;
import mindroid.content.SharedPreferences;
import mindroid.os.Handler;
import mindroid.os.Message;

import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.reports.DefaultPersistenceMapper;
import onlineservices.rbc.serialization.RbcSerializer;

import pubsub.broker.MessageBroker;

public class RemoteBatteryChargeService extends Service {

    private static final Logger LOG = LoggerUtil.getLogger(RemoteBatteryChargeService.class);

    private static final String TIMESTAMP = "timestamp";

    private RemoteBatteryCharge mRbc;

    private MessageBroker mMessageBroker;

    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate() {
        LOG.info("RBC Service initialization");
        final var configurationManager = new ConfigurationManager();
        mMessageBroker = new MessageBroker();

        // Maps the library's SharedPreferencesMode to the platform value, so the dispatcher can
        // open preferences without a platform Context.
        final SharedPreferencesProvider sharedPreferencesProvider = new SharedPreferencesProvider() {
            @Override
            public SharedPreferences apply(String name, SharedPreferencesMode mkMode) {
                return getBaseContext().getSharedPreferences(name, mkMode.getMindroidValue());
            }
        };
        mSharedPreferences = sharedPreferencesProvider.apply("RBC");
        final var serializer = new RbcSerializer();
        // Reads mRbc when each message is delivered, not at creation. This is needed because the
        // dispatcher itself takes this handler (through HandlerSelfSender) as a constructor
        // argument.
        final var rbcForwardingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mRbc.handle(msg.obj);
            }
        };
        final var unacknowledgedReportCache = new UnacknowledgedReportCache();
        final var lastSentReports = new LastSentReports();
        // The report observers get the same cache, record and forwarding handler that the
        // dispatcher uses, so their results arrive back in mRbc.handle.
        final var sendingObserverFactory = new SendingObserverFactory(
                unacknowledgedReportCache,
                lastSentReports,
                mMessageBroker,
                rbcForwardingHandler
        );

        mRbc = new RemoteBatteryCharge(
                configurationManager,
                mMessageBroker,
                sharedPreferencesProvider,
                TimeoutConstants.VEHICLE_RESPONSE_TIMEOUT,
                TimeoutConstants.INITIALIZATION_TIMEOUT,
                serializer,
                new HandlerSelfSender(rbcForwardingHandler),
                unacknowledgedReportCache,
                lastSentReports,
                sendingObserverFactory
        );

        mRbc.initialize();
    }

    @Override
    public void onDestroy() {
        LOG.info("RBC Service destroy");
        // State is saved first, while the dispatcher is still intact, and only then are its topics
        // removed and the dispatcher destroyed.
        storeDataToSharedPreferences();
        mRbc.removeAllSubscribedTopics(mMessageBroker);
        mRbc.destroy();
    }

    private void storeDataToSharedPreferences() {
        LOG.info("Saving data from cache to sharedPreferences file.");
        var edit = mSharedPreferences.edit();
        final var persistenceMapper = new DefaultPersistenceMapper(new RbcSerializer());

        // The timestamp is written before the mapped values, so a mapped entry with the key
        // "timestamp" would replace it. commit() then applies all puts in one batch.
        edit.putString(TIMESTAMP, Instant.now().toString());
        var valuesToPersist  = persistenceMapper.apply(mRbc.getStateData());
        valuesToPersist.forEach(edit::putString);

        edit.commit();
    }
}
