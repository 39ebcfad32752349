// Host example (a stand-in for the Mindroid runtime that starts the service, and for the vehicle and
// the cloud on the broker): it runs RemoteBatteryChargeService on a looper thread with file-backed
// shared preferences, publishes each input line "TOPIC PAYLOAD" (JSON) on the broker, changes topic
// states with "enable TOPIC" / "disable TOPIC", and prints every message the service publishes as
// "TOPIC {json}". "quit" or the end of input calls onDestroy and exits. "--offline TOPIC" leaves a
// topic without a receiver. -Drbc.preferences.dir names the preferences folder.
package host;

import com.google.gson.Gson;
import com.google.protobuf.Message;
import com.google.protobuf.StringValue;
import com.google.protobuf.util.JsonFormat;

import coreservices.configuration.ConfigurationManager;

import domain.backend.proto.TTRBCCTSetChargingSettingsV2;
import domain.backend.proto.TTRBCCTStartChargingV3;
import domain.backend.proto.TTRBCCTStopChargingV2;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import mindroid.content.Context;
import mindroid.content.SharedPreferences;
import mindroid.os.Handler;
import mindroid.os.Looper;

import onlineservices.rbc.RemoteBatteryChargeService;
import onlineservices.rbc.serialization.RbcSerializer;

import pubsub.MessageObservable;
import pubsub.MessageObserver;
import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Cloud;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;
import pubsub.broker.MessageBroker;

public final class RbcHost {

    private static final Map<String, PubSubTopic> TOPICS = new HashMap<>();
    private static final Map<PubSubTopic, Class<?>> INPUT_TYPES = new HashMap<>();
    private static final RbcSerializer JSON = new RbcSerializer();

    static {
        Stream.of(PubSubTopic.Vehicle.values(), Cloud.values(), Vehicle.values())
                .flatMap(Stream::of)
                .forEach(topic -> TOPICS.put(topic.name(), topic));
        INPUT_TYPES.put(Cloud.START_CHARGING, TTRBCCTStartChargingV3.class);
        INPUT_TYPES.put(Cloud.STOP_CHARGING, TTRBCCTStopChargingV2.class);
        INPUT_TYPES.put(Cloud.SET_SETTINGS, TTRBCCTSetChargingSettingsV2.class);
        Stream.of(Cloud.values()).filter(topic -> topic.name().endsWith("_ACK"))
                .forEach(topic -> INPUT_TYPES.put(topic, StringValue.class));
        INPUT_TYPES.put(PubSubTopic.Vehicle.CLAMP_15, StatefulBool.class);
        INPUT_TYPES.put(PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY, EstimatedCruisingRange.class);
        INPUT_TYPES.put(Vehicle.IMMEDIATE_CHARGING_OPTIONS, ImmediateChargingOptions.class);
        INPUT_TYPES.put(Vehicle.CHARGING_PROCESS_INFORMATION, ChargingProcessInformation.class);
        INPUT_TYPES.put(Vehicle.CHARGING_PLUG_A, ChargingPlug.class);
        INPUT_TYPES.put(Vehicle.IMMEDIATE_ACTIONS, ImmediateActions.class);
        INPUT_TYPES.put(Vehicle.NOTIFICATIONS, Notifications.class);
    }

    private RbcHost() {
    }

    public static void main(String[] args) throws Exception {
        final Set<PubSubTopic> offline = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--offline".equals(args[i])) {
                offline.add(topic(args[i + 1]));
            }
        }
        final File preferencesDir = new File(System.getProperty("rbc.preferences.dir", "target/rbc-preferences"));
        final MessageBroker broker = new MessageBroker();
        TOPICS.values().stream()
                .filter(topic -> !INPUT_TYPES.containsKey(topic) && !offline.contains(topic))
                .forEach(topic -> broker.subscribe(topic, RbcHost::print));

        final CompletableFuture<Handler> serviceLoop = new CompletableFuture<>();
        final RemoteBatteryChargeService service = new RemoteBatteryChargeService();
        service.attachBaseContext(new PreferencesContext(preferencesDir));
        final Thread looperThread = new Thread(() -> {
            Looper.prepare();
            service.onCreate();
            serviceLoop.complete(new Handler());
            Looper.loop();
        }, "rbc-service");
        looperThread.start();
        final Handler handler = serviceLoop.get();

        final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            try {
                handleLine(line.trim(), broker);
            } catch (Exception e) {
                System.err.println("Line not taken: " + line + " (" + e.getMessage() + ")");
            }
        }
        handler.post(() -> {
            service.onDestroy();
            Looper.myLooper().quit();
        });
        looperThread.join();
    }

    private static void handleLine(String line, MessageBroker broker) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        final String[] words = line.split("\\s+", 2);
        if (words[0].equals("enable") || words[0].equals("disable")) {
            ConfigurationManager.setEnabled(topic(words[1]), words[0].equals("enable"));
            return;
        }
        final PubSubTopic topic = topic(words[0]);
        final Class<?> type = INPUT_TYPES.get(topic);
        if (type == null || words.length < 2) {
            throw new IllegalArgumentException("no payload, or not a topic the service listens to");
        }
        broker.publish(topic, parse(words[1], type), new MessageObservable(new MessageObserver()));
    }

    private static Object parse(String json, Class<?> type) throws Exception {
        if (Message.class.isAssignableFrom(type)) {
            final Message.Builder builder = (Message.Builder) type.getMethod("newBuilder").invoke(null);
            JsonFormat.parser().merge(json, builder);
            return builder.build();
        }
        return type == StatefulBool.class ? new Gson().fromJson(json, type) : JSON.deserialize(json, type);
    }

    private static PubSubTopic topic(String name) {
        final PubSubTopic topic = TOPICS.get(name);
        if (topic == null) {
            throw new IllegalArgumentException("unknown topic " + name);
        }
        return topic;
    }

    private static void print(PubSubTopic topic, Object payload) {
        String json;
        try {
            json = payload instanceof Message
                    ? JsonFormat.printer().omittingInsignificantWhitespace().print((Message) payload)
                    : JSON.serialize(payload);
        } catch (Exception e) {
            json = String.valueOf(payload);
        }
        synchronized (System.out) {
            System.out.println(topic.name() + " " + json);
            System.out.flush();
        }
    }

    private static final class PreferencesContext extends Context {
        private final File mDirectory;
        private final Map<String, SharedPreferences> mPreferences = new HashMap<>();

        private PreferencesContext(File directory) {
            mDirectory = directory;
        }

        @Override
        public synchronized SharedPreferences getSharedPreferences(String name, int mode) {
            return mPreferences.computeIfAbsent(name, n -> new SharedPreferences(new File(mDirectory, n + ".properties")));
        }
    }
}
