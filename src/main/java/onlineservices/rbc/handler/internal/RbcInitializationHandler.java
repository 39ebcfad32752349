/*
 * Builds the initial battery state at startup and wires up its inputs. handle first subscribes to
 * cloud command and acknowledgment topics. It then rebuilds BatteryStateData from cached or
 * persisted vehicle values, registers a configuration listener for the tracked topics, and seeds
 * the enabled-topic set from current configuration. Next it assigns an InitializationJob and
 * schedules the three initialization report timeouts. Only after all of that does it subscribe to
 * vehicle topics. Every subscription delivers to the same message listener, and the built state is
 * returned to the caller.
 */
package onlineservices.rbc.handler.internal;

import common.system.mod4.handler.InitializationHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;
import common.system.mod4.persistence.Persistence;

import coreservices.configuration.ConfigurationManager;
import coreservices.configuration.PubSubTopicStateListener;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.InitializationJob;
import onlineservices.rbc.event.InitializationPlugReportTimeout;
import onlineservices.rbc.event.InitializationSettingsReportTimeout;
import onlineservices.rbc.event.InitializationStateReportTimeout;
import onlineservices.rbc.serialization.SharedPreferencesFieldNames;

import pubsub.MessageListener;
import pubsub.PubSubTopic;
import pubsub.broker.MessageBroker;

public class RbcInitializationHandler implements InitializationHandler<BatteryStateData> {
    private static final Logger LOG = LoggerUtil.getLogger(RbcInitializationHandler.class);
    /**
     * Topics whose enabled state is tracked. The set is registered with the configuration manager
     * and used to seed the enabled set. It holds two vehicle topics plus cloud command, report and
     * acknowledgment topics, but none of the BatteryChargeManagement.Vehicle topics. It also
     * includes outgoing report topics that are never subscribed here.
     */
    private static final HashSet<PubSubTopic> PUB_SUB_TOPICS = new HashSet<>(Arrays.asList(
            PubSubTopic.Vehicle.CLAMP_15,
            PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY,

            PubSubTopic.BatteryChargeManagement.Cloud.START_CHARGING,
            PubSubTopic.BatteryChargeManagement.Cloud.STOP_CHARGING,
            PubSubTopic.BatteryChargeManagement.Cloud.SET_SETTINGS,
            PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT,
            PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_FOR_START_CHARGING_JOB,
            PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB,
            PubSubTopic.BatteryChargeManagement.Cloud.ERROR_REPORT,
            PubSubTopic.BatteryChargeManagement.Cloud.ERROR_REPORT_FOR_SETTINGS_JOB,
            PubSubTopic.BatteryChargeManagement.Cloud.ERROR_REPORT_FOR_START_CHARGING_JOB,
            PubSubTopic.BatteryChargeManagement.Cloud.ERROR_REPORT_FOR_STOP_CHARGING_JOB,
            PubSubTopic.BatteryChargeManagement.Cloud.PLUG_REPORT,
            PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT,
            PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB,
            PubSubTopic.BatteryChargeManagement.Cloud.PLUG_REPORT_ACK,
            PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT_ACK,
            PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK,
            PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_ACK,
            PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_FOR_START_CHARGING_JOB_ACK,
            PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB_ACK,
            PubSubTopic.BatteryChargeManagement.Cloud.ERROR_REPORT_ACK
            ));


    private final ConfigurationManager mConfigurationManager;
    private final MessageBroker mMessageBroker;
    private final MessageListener mPubSubTopicMessageListener;
    private final PubSubTopicStateListener mPubSubTopicStateListener;
    private final Persistence mPersistence;
    private final SelfSender mSelfSender;
    private final Duration mTimeoutDuration;

    public RbcInitializationHandler(
            final MessageBroker messageBroker,
            final Persistence persistence,
            final ConfigurationManager configurationManager,
            final MessageListener pubSubTopicMessageListener,
            final PubSubTopicStateListener pubSubTopicStateListener,
            final SelfSender selfSender,
            final Duration timeoutDuration) {
        mConfigurationManager = configurationManager;
        mMessageBroker = messageBroker;
        mPubSubTopicMessageListener = pubSubTopicMessageListener;
        mPubSubTopicStateListener = pubSubTopicStateListener;
        mPersistence = persistence;
        mSelfSender = selfSender;
        mTimeoutDuration = timeoutDuration;
    }


    @Override
    public BatteryStateData handle() {
        LOG.debug("Starting RBC initialization.");

        // Cloud topics are subscribed before the state exists. Vehicle topics are subscribed only
        // at the end, after the state built from stored values, the enabled topics, the job and
        // the timeouts are all in place.
        subscribeToCloud();
        BatteryStateData batteryStateData = initializeFromCacheOrPersistence();

        // The listener is registered before the current states are read, so there is no window
        // between reading and registering in which a configuration change would go unobserved.
        registerPubSubTopicStateListener();
        setInitialPubSubTopicStates(batteryStateData);
        setTimeoutsAndInitializationJob(batteryStateData);

        subscribeToVehicle();

        LOG.debug("RBC initialization started.");
        return batteryStateData;
    }

    /**
     * The job marks initialization as in progress. Each timeout is a removable event, so it can be
     * withdrawn before it fires. If it does fire, InitializationTimeoutHandler sends that report
     * with APP_RBC_FAILEDTIMEOUT.
     */
    private void setTimeoutsAndInitializationJob(BatteryStateData batteryStateData) {
        LOG.debug("set timeouts and intialization job");

        batteryStateData.assignCurrentJob(new InitializationJob());

        mSelfSender.sendRemovableEvent(InitializationPlugReportTimeout.INSTANCE, TimeoutConstants.INITIALIZATION_PLUG_REPORT_TIMEOUT);
        mSelfSender.sendRemovableEvent(InitializationSettingsReportTimeout.INSTANCE, TimeoutConstants.INITIALIZATION_SETTINGS_REPORT_TIMEOUT);
        mSelfSender.sendRemovableEvent(InitializationStateReportTimeout.INSTANCE, TimeoutConstants.INITIALIZATION_STATE_REPORT_TIMEOUT);
    }

    /**
     * Includes vehicle charging topics such as immediate charging options and notifications. These
     * are not part of PUB_SUB_TOPICS, so their configuration state is not tracked.
     */
    private void subscribeToVehicle() {
        subscribePubSubTopics(
                PubSubTopic.Vehicle.CLAMP_15,
                PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY,
                PubSubTopic.BatteryChargeManagement.Vehicle.IMMEDIATE_CHARGING_OPTIONS,
                PubSubTopic.BatteryChargeManagement.Vehicle.CHARGING_PROCESS_INFORMATION,
                PubSubTopic.BatteryChargeManagement.Vehicle.CHARGING_PLUG_A,
                PubSubTopic.BatteryChargeManagement.Vehicle.IMMEDIATE_ACTIONS,
                PubSubTopic.BatteryChargeManagement.Vehicle.NOTIFICATIONS);
    }

    /**
     * Only incoming commands and report acknowledgments are subscribed. The report topics
     * themselves are outgoing and are not subscribed.
     */
    private void subscribeToCloud() {
        subscribePubSubTopics(
                PubSubTopic.BatteryChargeManagement.Cloud.START_CHARGING,
                PubSubTopic.BatteryChargeManagement.Cloud.STOP_CHARGING,
                PubSubTopic.BatteryChargeManagement.Cloud.SET_SETTINGS,
                PubSubTopic.BatteryChargeManagement.Cloud.PLUG_REPORT_ACK,
                PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT_ACK,
                PubSubTopic.BatteryChargeManagement.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK,
                PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_ACK,
                PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_FOR_START_CHARGING_JOB_ACK,
                PubSubTopic.BatteryChargeManagement.Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB_ACK,
                PubSubTopic.BatteryChargeManagement.Cloud.ERROR_REPORT_ACK);
    }

    /**
     * Every topic is subscribed with the same listener, so that listener must tell messages apart
     * by topic.
     */
    private void subscribePubSubTopics(PubSubTopic... ids) {
        LOG.debug("Subscribing to PubSubTopics.");
        Arrays.stream(ids).forEach(id -> mMessageBroker.subscribe(id, mPubSubTopicMessageListener));
    }

    /**
     * Each of the six values is looked up by topic and shared-preferences field name, from cache
     * first and then from persistence. A value is null when nothing is stored, so any of these
     * constructor arguments may be null. The argument order must match the BatteryStateData
     * constructor. Notifications are not restored here, although they are subscribed later.
     */
    private BatteryStateData initializeFromCacheOrPersistence() {
        return new BatteryStateData(
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.Vehicle.CLAMP_15, StatefulBool.class, SharedPreferencesFieldNames.Clamp15),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.BatteryChargeManagement.Vehicle.IMMEDIATE_CHARGING_OPTIONS, ImmediateChargingOptions.class, SharedPreferencesFieldNames.ImmediateChargingOptions),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.BatteryChargeManagement.Vehicle.CHARGING_PROCESS_INFORMATION, ChargingProcessInformation.class, SharedPreferencesFieldNames.ChargingProcessInformation),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.BatteryChargeManagement.Vehicle.IMMEDIATE_ACTIONS, ImmediateActions.class, SharedPreferencesFieldNames.ImmediateActions),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.BatteryChargeManagement.Vehicle.CHARGING_PLUG_A, ChargingPlug.class, SharedPreferencesFieldNames.ChargingPlug),
                mPersistence.retrieveFromCacheOrPersistenceOrNull(PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY, EstimatedCruisingRange.class, SharedPreferencesFieldNames.EstimatedCruisingRange));
    }

    private void registerPubSubTopicStateListener() {
        LOG.debug("Registering PubSubTopics State Listener");
        mConfigurationManager.addStateListener(mPubSubTopicStateListener, PUB_SUB_TOPICS);
    }

    /**
     * Example: if configuration enables only STATE_REPORT and CLAMP_15, the enabled set becomes
     * exactly those two. PubSubTopicStateHandler later diffs against this set, so topics already
     * enabled at startup trigger no immediate report from it.
     */
    private void setInitialPubSubTopicStates(BatteryStateData batteryStateData) {
        LOG.debug("Checking PubSubTopics States");
        Set<PubSubTopic> enabledTopics = PUB_SUB_TOPICS.stream()
                .filter(pubSubTopic -> mConfigurationManager.getState(pubSubTopic).isEnabled())
                .collect(Collectors.toSet());
        batteryStateData.getVttlStateHolder().setEnabledPubSubTopics(enabledTopics);
    }
}
