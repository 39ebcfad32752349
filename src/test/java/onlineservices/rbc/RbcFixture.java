/*
 * Builds a RemoteBatteryCharge on a fresh message broker and configuration, and subscribes a
 * recorder to the service's output topics. The tests then drive the service by hand. publish sends
 * a payload through the broker and then drains the manual self sender's queue, so it returns only
 * after every event queued on the way was handled; delayed events wait until a test fires them.
 * The recorder keeps each publication in order as a topic and payload pair, and topics, on and
 * last read it back. initialize feeds five vehicle values in a fixed order, and static factories
 * build usual values for them.
 */
package onlineservices.rbc;

import com.google.protobuf.Message;

import common.system.mod4.acknowledgement.UnacknowledgedReportCache;
import common.system.mod4.reports.LastSentReports;
import common.system.mod4.reports.SendingObserverFactory;

import coreservices.configuration.ConfigurationManager;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeBulkThreshold;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlugBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mindroid.content.SharedPreferences;
import mindroid.os.Handler;
import mindroid.os.Looper;

import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.serialization.RbcSerializer;

import pubsub.MessageListener;
import pubsub.MessageObservable;
import pubsub.MessageObserver;
import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;
import pubsub.broker.MessageBroker;

/**
 * RemoteBatteryCharge wired as RemoteBatteryChargeService wires it, on a fresh broker and
 * configuration, with a manual self sender and a recorder of everything the service publishes.
 */
final class RbcFixture {

    /**
     * Used both by the service and by the fixture's own publish calls. The constructor resets the
     * static broker state before anything subscribes.
     */
    final MessageBroker broker = new MessageBroker();
    final ManualSelfSender selfSender = new ManualSelfSender();
    final File preferencesDir;
    final RemoteBatteryCharge rbc;
    /**
     * Every publication the recorder saw, in arrival order across all topics. Tests clear it to
     * look only at what follows.
     */
    final List<Map.Entry<PubSubTopic, Object>> published = new ArrayList<>();
    private final MessageListener mRecorder = (topic, payload) -> published.add(Map.entry(topic, payload));

    /**
     * Topics passed as offline get no recorder, so anything published on them is not recorded.
     */
    RbcFixture(File preferencesDir, PubSubTopic... offline) {
        // Static broker and configuration state is reset, so each fixture starts without
        // subscriptions or settings from an earlier one. A looper is prepared on this thread
        // before the Handler below is created.
        MessageBroker.reset();
        ConfigurationManager.reset();
        Looper.prepare();
        this.preferencesDir = preferencesDir;
        // These cloud commands are ones the tests publish themselves. They and every _ACK topic
        // are left unrecorded. The record therefore holds the remaining cloud topics plus the two
        // vehicle update topics.
        final Set<PubSubTopic> inputs = Set.of(Cloud.START_CHARGING, Cloud.STOP_CHARGING, Cloud.SET_SETTINGS);
        Stream.concat(Stream.of(Cloud.values()), Stream.of(Vehicle.UPDATE_IMMEDIATE_ACTIONS, Vehicle.UPDATE_IMMEDIATE_CHARGING_OPTIONS))
                .filter(topic -> !topic.name().endsWith("_ACK") && !inputs.contains(topic) && !List.of(offline).contains(topic))
                .forEach(this::online);
        final UnacknowledgedReportCache cache = new UnacknowledgedReportCache();
        final LastSentReports lastSentReports = new LastSentReports();
        // Each preferences name maps to a properties file in the test's temporary directory. The
        // mode argument is ignored.
        rbc = new RemoteBatteryCharge(new ConfigurationManager(), broker,
                (name, mode) -> new SharedPreferences(new File(preferencesDir, name + ".properties")),
                TimeoutConstants.VEHICLE_RESPONSE_TIMEOUT, TimeoutConstants.INITIALIZATION_TIMEOUT,
                new RbcSerializer(), selfSender, cache, lastSentReports,
                new SendingObserverFactory(cache, lastSentReports, broker, new Handler()));
        // Events queued during initialize are only handled by the drain below, and that drain
        // passes them to this target.
        selfSender.setTarget(rbc::handle);
        rbc.initialize();
        selfSender.drain();
    }

    /** Records what the service publishes on the topic from now on. */
    void online(PubSubTopic topic) {
        // A single listener is shared by all topics, which keeps the order in published equal to
        // the order of publication.
        broker.subscribe(topic, mRecorder);
    }

    void publish(PubSubTopic topic, Object payload) {
        // Draining after each publish lets every event the message led to run before the test's
        // next step.
        broker.publish(topic, payload, new MessageObservable(new MessageObserver()));
        selfSender.drain();
    }

    /** Initialization with the given values. */
    RbcFixture initialize(ChargingPlug plug, ImmediateChargingOptions options, EstimatedCruisingRange range,
                           ChargingProcessInformation information, ImmediateActions actions) {
        // The order is plug, charging options, cruising range, charging information, then
        // immediate actions. The start-up tests expect the state report only after the last of
        // these.
        publish(Vehicle.CHARGING_PLUG_A, plug);
        publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options);
        publish(PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY, range);
        publish(Vehicle.CHARGING_PROCESS_INFORMATION, information);
        publish(Vehicle.IMMEDIATE_ACTIONS, actions);
        return this;
    }

    /** Initialization with usual values and clamp 15 off; the reports sent so far are then forgotten. */
    RbcFixture initialized() {
        publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(false));
        initialize(plug(ChargingPlug.ConnectionState.CONNECTED), options(80L), range(250),
                information(ChargingProcessInformation.CurrentChargeState.READY_FOR_CHARGING, 42L), actions(ImmediateActions.StartStopCharging.NONE_OR_IMMEDIATE_ACTION_STOPPED));
        published.clear();
        return this;
    }

    List<PubSubTopic> topics() {
        return published.stream().map(Map.Entry::getKey).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    <T> List<T> on(PubSubTopic topic) {
        // The cast is unchecked. A wrong T fails only where the caller uses an element.
        return published.stream().filter(entry -> entry.getKey() == topic).map(entry -> (T) entry.getValue()).collect(Collectors.toList());
    }

    <T extends Message> T last(PubSubTopic topic) {
        final List<T> messages = on(topic);
        // The error message lists every recorded topic.
        if (messages.isEmpty()) {
            throw new AssertionError("Nothing on " + topic + "; published: " + topics());
        }
        return messages.get(messages.size() - 1);
    }

    static ChargingPlug plug(ChargingPlug.ConnectionState connectionState) {
        return ChargingPlugBuilder.aChargingPlug().setPlugConnectionState(connectionState)
                .setPlugLockState(ChargingPlug.LockState.LOCKED).setFlapLockState(ChargingPlug.LockState.UNLOCKED)
                .setInfrastructureState(ChargingPlug.InfrastructureState.AVAILABLE)
                .setPosition(ChargingPlug.Position.LEFT).setPlugType(ChargingPlug.PlugType.TYPE_2).build();
    }

    static ImmediateChargingOptions options(Long targetSoc) {
        return ImmediateChargingOptionsBuilder.anImmediateChargingOptions().setTargetSoc(targetSoc)
                .setChargeModeSelection(ImmediateChargingOptions.ChargeMode.IMMEDIATE_CHARGING)
                .setMaxChargeCurrentAc(ImmediateChargingOptions.MaxChargeSetting.MAXIMUM).build();
    }

    static EstimatedCruisingRange range(int kilometres) {
        final EstimatedCruisingRange range = new EstimatedCruisingRange();
        range.setEstimatedCrusingrange(kilometres);
        // Engine type 3 lies inside the validator's bound of 0 to 5. Unit and state are left
        // unset.
        range.setEngineType((short) 3);
        return range;
    }

    static ChargingProcessInformation information(ChargingProcessInformation.CurrentChargeState state, Long soc) {
        // A bulk threshold of 80 is set because information without one fails validation.
        return ChargingProcessInformationBuilder.aChargingProcessInformation().setCurrentChargeState(state)
                .setChargeMode(ChargingProcessInformation.ChargeMode.IMMEDIATELY_STOPPED)
                .setChargeType(ChargingProcessInformation.ChargeType.AC)
                .setCurrentSoc(soc).setChargeBulkThreshold(new ChargeBulkThreshold(80L)).build();
    }

    static ImmediateActions actions(ImmediateActions.StartStopCharging startStopCharging) {
        return ImmediateActionsBuilder.anImmediateActions().setStartStopCharging(startStopCharging).build();
    }

    static StatefulBool clamp15(boolean on) {
        final StatefulBool clamp15 = new StatefulBool();
        clamp15.setValue(on);
        return clamp15;
    }
}
