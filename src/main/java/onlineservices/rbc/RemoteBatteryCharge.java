/*
 * Wires the remote battery charging feature into one dispatcher. The constructor builds shared
 * collaborators (a preference-backed Persistence and a single ReportSender), then registers
 * handler objects for the cloud job topics, the vehicle topics and the internal event classes.
 * Several handlers are given the same context objects, so state that a vehicle topic handler
 * records is seen by the job, wait and timeout handlers holding that instance. Handlers also get
 * the SelfSender; its messages are fed back into this dispatcher, where they are routed by event
 * class. All registration happens in the constructor, so the wiring is complete before
 * initialize() is called.
 */
package onlineservices.rbc;

import common.system.mod4.acknowledgement.AcknowledgedReportHandler;
import common.system.mod4.acknowledgement.UnacknowledgedReport;
import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.acknowledgement.UnacknowledgedReportHandler;
import common.system.mod4.handler.JobBufferingDispatcher;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.mindroid.SharedPreferencesProvider;
import common.system.mod4.persistence.Persistence;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendingObserverFactory;
import common.system.mod4.serialization.ISerializer;

import coreservices.configuration.ConfigurationManager;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mindroid.content.SharedPreferences;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.BatteryChargingMonitorValuesReceivedEvent;
import onlineservices.rbc.event.ChargingPlugDebouncingTimeout;
import onlineservices.rbc.event.ChargingPlugMonitorNewValueReceived;
import onlineservices.rbc.event.ChargingPlugReportSendTimeout;
import onlineservices.rbc.event.ChargingProcessInformationForStartChargingTimeout;
import onlineservices.rbc.event.ChargingSettingsDebouncingTimeout;
import onlineservices.rbc.event.ChargingSettingsMonitorNewValueReceived;
import onlineservices.rbc.event.ChargingSettingsReportSendTimeout;
import onlineservices.rbc.event.InitializationPlugReportTimeout;
import onlineservices.rbc.event.InitializationSettingsReportTimeout;
import onlineservices.rbc.event.InitializationStateReportTimeout;
import onlineservices.rbc.event.PublishRetryWaitEvent;
import onlineservices.rbc.event.SettingJobVehicleTimeout;
import onlineservices.rbc.event.StartChargingWaitEvent;
import onlineservices.rbc.event.StopChargingVehicleTimeout;
import onlineservices.rbc.event.StopChargingWaitEvent;
import onlineservices.rbc.event.VehicleTimeout;
import onlineservices.rbc.event.debouncing.BatteryChargingMonitorDebouncingEvent;
import onlineservices.rbc.event.debouncing.BatteryChargingMonitorReportEvent;
import onlineservices.rbc.event.debouncing.Clamp15DebouncingTimeoutEvent;
import onlineservices.rbc.event.debouncing.Clamp15LastReportSentEvent;
import onlineservices.rbc.event.debouncing.ModifySettingsDebouncingTimeoutEvent;
import onlineservices.rbc.handler.cloud.PublishWithRetryHandler;
import onlineservices.rbc.handler.cloud.SettingsJobHandler;
import onlineservices.rbc.handler.cloud.StartChargingJobHandler;
import onlineservices.rbc.handler.cloud.StopChargingJobHandler;
import onlineservices.rbc.handler.internal.BatteryChargingMonitorHandler;
import onlineservices.rbc.handler.internal.ChargingPlugMonitorHandler;
import onlineservices.rbc.handler.internal.ChargingSettingsMonitorHandler;
import onlineservices.rbc.handler.internal.InitializationTimeoutHandler;
import onlineservices.rbc.handler.internal.PubSubTopicStateHandler;
import onlineservices.rbc.handler.internal.RbcInitializationHandler;
import onlineservices.rbc.handler.internal.SettingJobVehicleTimeoutHandler;
import onlineservices.rbc.handler.internal.StartChargingHandler;
import onlineservices.rbc.handler.internal.StartChargingWaitHandler;
import onlineservices.rbc.handler.internal.StopChargingHandler;
import onlineservices.rbc.handler.internal.StopChargingWaitHandler;
import onlineservices.rbc.handler.internal.VehicleTimeoutHandler;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;
import onlineservices.rbc.handler.internal.context.StartChargingContextHandler;
import onlineservices.rbc.handler.internal.context.StopChargingContextHandler;
import onlineservices.rbc.handler.internal.context.WaitingForNewChargingProcessInformationContext;
import onlineservices.rbc.handler.val.ChargingPlugHandler;
import onlineservices.rbc.handler.val.ChargingProcessInformationHandler;
import onlineservices.rbc.handler.val.Clamp15Handler;
import onlineservices.rbc.handler.val.EstimatedCruisingRangeHandler;
import onlineservices.rbc.handler.val.ImmediateActionsHandler;
import onlineservices.rbc.handler.val.ImmediateChargingOptionsHandler;
import onlineservices.rbc.handler.val.NotificationHandler;
import onlineservices.rbc.reports.ReportSender;

import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement;
import pubsub.broker.MessageBroker;

/**
 * RemoteBatteryCharge is the dispatcher for the remote battery charging of the vehicle.
 *
 * <p>It handles the start charging, stop charging and settings jobs received from the cloud,
 * as well as the vehicle topics and internal events involved in the charging process.
 *
 * <p>The class itself is relatively small and consists mostly of wiring the different handlers
 * to the topics and events they are responsible for.
 * Internally, it makes use of the {@link JobBufferingDispatcher} to dispatch the events.
 *
 * @see BatteryStateData
 */
public final class RemoteBatteryCharge extends JobBufferingDispatcher<BatteryStateData> {

    /**
     * The cloud job topics (start charging, stop charging, set settings) are handed to the base
     * dispatcher. They are built once per class and wrapped unmodifiable, so the shared set cannot
     * change after construction.
     */
    private static final Set<PubSubTopic> CLOUD_PUB_SUB_TOPICS;

    static {
        // A temporary mutable set is filled and then wrapped, because Set.of-style literals are
        // not used here and the wrapper must see the final contents.
        Set<PubSubTopic> tempTopics = new HashSet<>();
        tempTopics.add(BatteryChargeManagement.Cloud.START_CHARGING);
        tempTopics.add(BatteryChargeManagement.Cloud.STOP_CHARGING);
        tempTopics.add(BatteryChargeManagement.Cloud.SET_SETTINGS);

        CLOUD_PUB_SUB_TOPICS = Collections.unmodifiableSet(tempTopics);
    }

    /**
     * Takes every external dependency as a parameter, which lets a test pass its own broker,
     * clocks, caches and sender. The two Duration arguments are forwarded as is:
     * timeoutVehicleAfter goes to the three cloud job handlers and timeoutInitializationAfter to
     * the initialization handler.
     */
    public RemoteBatteryCharge(
            final ConfigurationManager configurationManager,
            final MessageBroker messageBroker,
            final SharedPreferencesProvider sharedPreferencesProvider,
            final Duration timeoutVehicleAfter,
            final Duration timeoutInitializationAfter,
            final ISerializer serializer,
            final SelfSender selfSender,
            final UnacknowledgedReportCache unacknowledgedReportCache,
            final LastSentReports lastSentReports,
            final SendingObserverFactory sendingObserverFactory
    ) {
        // The base class receives the SelfSender and the cloud topic set before any handler is
        // registered, since the setters below act on state the superclass owns.
        super(selfSender, CLOUD_PUB_SUB_TOPICS);

        // Preferences are opened under the name "RBC", the same name the hosting service uses when
        // it saves state on destroy.
        final SharedPreferences sharedPref =
                sharedPreferencesProvider.apply("RBC");
        // This Persistence instance is passed only to the initialization handler.
        final var persistence = new Persistence(messageBroker, serializer, sharedPref);
        // A single ReportSender is shared by every report-producing handler below, so all reports
        // go through the same unacknowledged cache and last-sent record given to this constructor.
        final var reportSender =
                new ReportSender(messageBroker, unacknowledgedReportCache, lastSentReports, sendingObserverFactory);

        // The initialization handler gets the base dispatcher's topic listener and topic-state
        // listener, plus the SelfSender and the initialization timeout.
        setInitializationHandler(
                new RbcInitializationHandler(
                        messageBroker,
                        persistence,
                        configurationManager,
                        getTopicListener(),
                        getTopicStateListener(),
                        selfSender,
                        timeoutInitializationAfter
                )
        );
        // Topic state changes are handled with the shared ReportSender, so they can produce
        // reports like the other handlers.
        setPubSubTopicStateHandler(new PubSubTopicStateHandler(reportSender));

        Persistence.LOG.info("Setting topic handlers for RBC.");

        // Create Handler objects

        /* Initialization */
        final InitializationContextHandler initializationContextHandler = new InitializationContextHandler(
                selfSender,
                reportSender
        );

        // One handler instance serves all three initialization report timeouts (settings, state,
        // plug). Each is backed by the shared initializationContextHandler that the vehicle topic
        // handlers below also update.
        final InitializationTimeoutHandler initializationTimeoutHandler =
                new InitializationTimeoutHandler(initializationContextHandler);
        setEventHandler(InitializationSettingsReportTimeout.class, initializationTimeoutHandler);
        setEventHandler(InitializationStateReportTimeout.class, initializationTimeoutHandler);
        setEventHandler(InitializationPlugReportTimeout.class, initializationTimeoutHandler);

        /* StartChargingHandler */
        final StartChargingHandler startChargingHandler = new StartChargingHandler(reportSender);
        // The start context wraps the start handler. The same context instance is later given to
        // the start job handler, the charging process and immediate actions topic handlers, the
        // start wait handler and a vehicle timeout handler.
        final StartChargingContextHandler startChargingContextHandler = new StartChargingContextHandler(startChargingHandler);

        /* StopChargingHandler */
        final StopChargingHandler stopChargingHandler = new StopChargingHandler(
                reportSender,
                selfSender
        );
        // Like the start context, this stop context is shared by the stop job handler, the vehicle
        // topic handlers, the stop wait handler and the stop timeout handler.
        final StopChargingContextHandler stopChargingContextHandler = new StopChargingContextHandler(stopChargingHandler);



        // The context is created without its job handler because the two depend on each other. The
        // setter call after the start job handler is built closes that cycle, and it must run
        // before any charging process information arrives.
        final WaitingForNewChargingProcessInformationContext waitingForNewChargingProcessInformationContext
                = new WaitingForNewChargingProcessInformationContext();

        // One retry publisher is shared by all three cloud job handlers. Its PublishRetryWaitEvent
        // is routed back to this same instance, so retry state stays in one place.
        final PublishWithRetryHandler publishWithRetryHandler = new PublishWithRetryHandler(messageBroker, selfSender);
        setEventHandler(PublishRetryWaitEvent.class, publishWithRetryHandler);

        final StartChargingJobHandler startChargingJobHandler =
                new StartChargingJobHandler(
                        reportSender,
                        messageBroker,
                        selfSender,
                        timeoutVehicleAfter,
                        startChargingContextHandler,
                        waitingForNewChargingProcessInformationContext,
                        publishWithRetryHandler);

        // Completes the circular link between the waiting context and the start job handler
        // described above.
        waitingForNewChargingProcessInformationContext.setStartChargingJobHandler(startChargingJobHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.START_CHARGING, startChargingJobHandler);
        // The start job handler receives both the cloud job topic and its own timeout event for
        // waiting on charging process information.
        setEventHandler(ChargingProcessInformationForStartChargingTimeout.class, startChargingJobHandler);

        /* StopChargingJobHandler */
        final StopChargingJobHandler stopChargingJobHandler =
                new StopChargingJobHandler(
                        reportSender,
                        messageBroker,
                        selfSender,
                        timeoutVehicleAfter,
                        stopChargingContextHandler,
                        publishWithRetryHandler);
        // Unlike start charging, the stop job handler is registered only for its topic here; its
        // vehicle timeout is handled by the VehicleTimeoutHandler built with the stop context
        // further down.
        setTopicHandler(BatteryChargeManagement.Cloud.STOP_CHARGING, stopChargingJobHandler);

        /* SettingJobHandler */
        final SettingsJobHandler settingsJobHandler =
                new SettingsJobHandler(
                        messageBroker,
                        reportSender,
                        selfSender,
                        timeoutVehicleAfter,
                        publishWithRetryHandler
                );
        setTopicHandler(BatteryChargeManagement.Cloud.SET_SETTINGS, settingsJobHandler);
        // The settings job handler also receives its own debouncing timeout, so debounced settings
        // changes come back to the instance that started them.
        setEventHandler(ModifySettingsDebouncingTimeoutEvent.class, settingsJobHandler);
        // Settings job vehicle timeouts use setTimeoutHandler rather than setEventHandler and go
        // to a separate handler that only needs the ReportSender.
        setTimeoutHandler(SettingJobVehicleTimeout.class, new SettingJobVehicleTimeoutHandler(reportSender));

        /* ImmediateChargingOptionsData */
        setTopicHandler(BatteryChargeManagement.Vehicle.IMMEDIATE_CHARGING_OPTIONS,
                new ImmediateChargingOptionsHandler(
                        selfSender,
                        initializationContextHandler));

        /* ChargingProcessInformation Data */
        setTopicHandler(BatteryChargeManagement.Vehicle.CHARGING_PROCESS_INFORMATION,
                new ChargingProcessInformationHandler(
                        selfSender,
                        startChargingContextHandler,
                        stopChargingContextHandler,
                        waitingForNewChargingProcessInformationContext,
                        initializationContextHandler
                ));

        /* ImmediateActionsData */
        setTopicHandler(BatteryChargeManagement.Vehicle.IMMEDIATE_ACTIONS,
                new ImmediateActionsHandler(selfSender,
                        startChargingContextHandler,
                        stopChargingContextHandler,
                        initializationContextHandler));

        // Notifications are handled with the shared ReportSender and do not touch any context
        // handler.
        setTopicHandler(BatteryChargeManagement.Vehicle.NOTIFICATIONS,
                new NotificationHandler(reportSender, selfSender));

        // The estimated cruising range is read from a general vehicle topic rather than a
        // BatteryChargeManagement topic, and it feeds the initialization context.
        setTopicHandler(PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY,
                new EstimatedCruisingRangeHandler(selfSender, initializationContextHandler));

        // Charging plug values also update the initialization context. The plug monitor below
        // reacts to the internal events rather than to this topic directly.
        setTopicHandler(BatteryChargeManagement.Vehicle.CHARGING_PLUG_A,
                new ChargingPlugHandler(selfSender, initializationContextHandler));

        // One plug monitor instance receives its debouncing timeout, its report send timeout and
        // new-value events, so its debounce state is kept in one object.
        final ChargingPlugMonitorHandler chargingPlugMonitorHandler = new ChargingPlugMonitorHandler(selfSender, reportSender);
        setEventHandler(ChargingPlugDebouncingTimeout.class, chargingPlugMonitorHandler);
        setEventHandler(ChargingPlugReportSendTimeout.class, chargingPlugMonitorHandler);
        setEventHandler(ChargingPlugMonitorNewValueReceived.class, chargingPlugMonitorHandler);


        // Same pattern as the plug monitor: one instance owns the received-values, report and
        // debouncing events for battery charging values.
        final BatteryChargingMonitorHandler batteryChargingMonitorHandler = new BatteryChargingMonitorHandler(selfSender, reportSender);
        setEventHandler(BatteryChargingMonitorValuesReceivedEvent.class, batteryChargingMonitorHandler);
        setEventHandler(BatteryChargingMonitorReportEvent.class, batteryChargingMonitorHandler);
        setEventHandler(BatteryChargingMonitorDebouncingEvent.class, batteryChargingMonitorHandler);

        // Wait events for stop and start are each bound to the matching context handler, so a wait
        // ends against the same context the job handler uses.
        setEventHandler(StopChargingWaitEvent.class, new StopChargingWaitHandler(stopChargingContextHandler));

        setEventHandler(StartChargingWaitEvent.class, new StartChargingWaitHandler(startChargingContextHandler));

        // Clamp 15 is handled both as a vehicle topic and through its own debouncing and
        // last-report events, all on one instance.
        final Clamp15Handler clamp15Handler = new Clamp15Handler(reportSender, selfSender);
        setTopicHandler(PubSubTopic.Vehicle.CLAMP_15, clamp15Handler);
        setEventHandler(Clamp15DebouncingTimeoutEvent.class, clamp15Handler);
        setEventHandler(Clamp15LastReportSentEvent.class, clamp15Handler);

        // Two VehicleTimeoutHandler instances exist: this one, bound to the stop context, handles
        // StopChargingVehicleTimeout as an event. The one below, bound to the start context,
        // handles VehicleTimeout as a timeout.
        setEventHandler(StopChargingVehicleTimeout.class,
                new VehicleTimeoutHandler(reportSender, stopChargingContextHandler));
        setTopicHandler(BatteryChargeManagement.Vehicle.IMMEDIATE_CHARGING_OPTIONS,
                new ImmediateChargingOptionsHandler(selfSender, initializationContextHandler));

        // The charging settings monitor follows the plug monitor's three-event pattern with its
        // own instance.
        final ChargingSettingsMonitorHandler chargingSettingsMonitorHandler = new ChargingSettingsMonitorHandler(selfSender, reportSender);
        setEventHandler(ChargingSettingsDebouncingTimeout.class, chargingSettingsMonitorHandler);
        setEventHandler(ChargingSettingsReportSendTimeout.class, chargingSettingsMonitorHandler);
        setEventHandler(ChargingSettingsMonitorNewValueReceived.class, chargingSettingsMonitorHandler);

        setTimeoutHandler(VehicleTimeout.class,
                new VehicleTimeoutHandler(reportSender, startChargingContextHandler));

        // Resending of unacknowledged reports uses the same cache the ReportSender fills.
        final UnacknowledgedReportHandler unacknowledgedReportHandler = new UnacknowledgedReportHandler(
                unacknowledgedReportCache,
                selfSender,
                messageBroker
        );
        // The handler is registered as the cache's new-report observer and also as the handler for
        // UnacknowledgedReport events, so cache notifications and dispatched events reach one
        // object.
        unacknowledgedReportCache.setNewReportObserver(unacknowledgedReportHandler);
        setEventHandler(UnacknowledgedReport.class, unacknowledgedReportHandler);

        // Acknowledgements remove entries from the same shared cache.
        final AcknowledgedReportHandler acknowledgedReportHandler = new AcknowledgedReportHandler(
                unacknowledgedReportCache,
                selfSender
        );
        // One acknowledgement handler serves all seven cloud ack topics (plug, settings,
        // settings-for-job, state, state-for-start-job, state-for-stop-job, error).
        setTopicHandler(BatteryChargeManagement.Cloud.PLUG_REPORT_ACK, acknowledgedReportHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.SETTINGS_REPORT_ACK, acknowledgedReportHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.SETTINGS_REPORT_FOR_SETTINGS_JOB_ACK, acknowledgedReportHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.STATE_REPORT_ACK, acknowledgedReportHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.STATE_REPORT_FOR_START_CHARGING_JOB_ACK, acknowledgedReportHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.STATE_REPORT_FOR_STOP_CHARGING_JOB_ACK, acknowledgedReportHandler);
        setTopicHandler(BatteryChargeManagement.Cloud.ERROR_REPORT_ACK, acknowledgedReportHandler);
    }
}
