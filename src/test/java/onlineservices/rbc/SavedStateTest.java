/*
 * Checks that six vehicle values survive a restart of the service: clamp 15, plug, charging
 * options, cruising range, charging process information and immediate actions. A real service runs
 * on its own looper thread and receives the six values through a message broker. It is then
 * destroyed on that same thread. A fresh fixture built on the same temporary directory must then
 * read all six values back unchanged.
 */
package onlineservices.rbc;

import static onlineservices.rbc.RbcFixture.actions;
import static onlineservices.rbc.RbcFixture.clamp15;
import static onlineservices.rbc.RbcFixture.information;
import static onlineservices.rbc.RbcFixture.options;
import static onlineservices.rbc.RbcFixture.plug;
import static onlineservices.rbc.RbcFixture.range;
import static org.junit.jupiter.api.Assertions.assertEquals;

import coreservices.configuration.ConfigurationManager;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug.ConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import mindroid.content.Context;
import mindroid.content.SharedPreferences;
import mindroid.os.Handler;
import mindroid.os.Looper;

import onlineservices.rbc.data.BatteryStateData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pubsub.MessageObservable;
import pubsub.MessageObserver;
import pubsub.PubSubTopic;
import pubsub.PubSubTopic.BatteryChargeManagement.Vehicle;
import pubsub.broker.MessageBroker;

class SavedStateTest {

    @TempDir
    File preferences;

    @Test
    void onDestroySavesTheSixValuesAndTheNextStartRestoresThem() throws Exception {
        // Both resets are static calls, so state left by earlier tests is cleared before this
        // service is created.
        MessageBroker.reset();
        ConfigurationManager.reset();
        final RemoteBatteryChargeService service = new RemoteBatteryChargeService();
        // Maps each named preferences store to a properties file in the temporary directory, the
        // same directory the restoring fixture is built on below.
        service.attachBaseContext(new Context() {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return new SharedPreferences(new File(preferences, name + ".properties"));
            }
        });
        final CompletableFuture<Handler> serviceLoop = new CompletableFuture<>();
        // Looper.prepare must come before onCreate and the Handler on this thread, so the handler
        // posts onto the service's own loop. The future hands that handler to the test thread, and
        // get() blocks until onCreate has returned.
        final Thread looperThread = new Thread(() -> {
            Looper.prepare();
            service.onCreate();
            serviceLoop.complete(new Handler());
            Looper.loop();
        });
        looperThread.start();
        final Handler handler = serviceLoop.get();
        // A separate broker instance and observable publish the six values that the service is
        // expected to keep.
        final MessageBroker vehicle = new MessageBroker();
        final MessageObservable observable = new MessageObservable(new MessageObserver());
        vehicle.publish(PubSubTopic.Vehicle.CLAMP_15, clamp15(false), observable);
        vehicle.publish(Vehicle.CHARGING_PLUG_A, plug(ConnectionState.DISCONNECTED), observable);
        vehicle.publish(Vehicle.IMMEDIATE_CHARGING_OPTIONS, options(70L), observable);
        vehicle.publish(PubSubTopic.Vehicle.ESTIMATED_CRUISING_RANGE_PRIMARY, range(310), observable);
        vehicle.publish(Vehicle.CHARGING_PROCESS_INFORMATION, information(CurrentChargeState.CHARGING_HV_BATTERY, 55L), observable);
        vehicle.publish(Vehicle.IMMEDIATE_ACTIONS, actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING), observable);
        // onDestroy is posted to the service thread rather than called here, so it runs in loop
        // order after earlier queued work. Quitting the looper lets loop() return, so join() only
        // returns once saving has finished.
        handler.post(() -> {
            service.onDestroy();
            Looper.myLooper().quit();
        });
        looperThread.join();

        // Only the directory links this fixture to the destroyed service; each value must equal
        // what was published, and the range is compared by its number.
        final BatteryStateData restored = new RbcFixture(preferences).rbc.getStateData();

        assertEquals(clamp15(false), restored.getClamp15());
        assertEquals(plug(ConnectionState.DISCONNECTED), restored.getChargingPlug());
        assertEquals(options(70L), restored.getImmediateChargingOptions());
        assertEquals(310, restored.getEstimatedCruisingRange().getEstimatedCrusingrange());
        assertEquals(information(CurrentChargeState.CHARGING_HV_BATTERY, 55L), restored.getChargingProcessInformation());
        assertEquals(actions(StartStopCharging.CHARGING_IMMEDIATE_CHARGING), restored.getImmediateActions());
    }
}
