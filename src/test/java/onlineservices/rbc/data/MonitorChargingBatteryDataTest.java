/*
 * Checks applyDataFromVehicleToStateData, which copies what a MonitorChargingBatteryData has
 * received from the vehicle into a BatteryStateData. It returns true only when some value counts
 * as a change. Process information, immediate actions, cruising range and notifications are each
 * compared with what is stored. In the cases shown, a repeated apply, equal values, an empty
 * notification set against none stored, and nothing received all give false.
 */
package onlineservices.rbc.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation.CurrentChargeState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MonitorChargingBatteryDataTest {

    /**
     * Two notifications without additional information, used to build sets that differ in size or
     * only in order.
     */
    private static final Notification SUPPLY = new Notification(Notification.Value.FAILED_BY_SUPPLY_VOLTAGE, null);
    private static final Notification PLUG = new Notification(Notification.Value.FAILED_CHARGE_PLUG, null);

    /**
     * Only the third constructor slot, the charging process information, is filled, and the other
     * five parts start as null.
     */
    private static BatteryStateData state(ChargingProcessInformation information) {
        return new BatteryStateData(null, null, information, null, null, null);
    }

    private static ChargingProcessInformation information(CurrentChargeState state, Long soc) {
        return ChargingProcessInformationBuilder.aChargingProcessInformation().setCurrentChargeState(state).setCurrentSoc(soc).build();
    }

    /**
     * A monitor that has received only the given process information; its other received values
     * stay unset until a test sets them.
     */
    private static MonitorChargingBatteryData monitor(ChargingProcessInformation received) {
        final MonitorChargingBatteryData monitor = new MonitorChargingBatteryData();
        monitor.setCurrentChargingProcessInformation(received);
        return monitor;
    }

    @Test
    void anotherFieldsChangeAlwaysCounts() {
        // Stored and received records differ in both charge state and SoC, so the first apply
        // counts and replaces the stored record.
        final BatteryStateData data = state(information(CurrentChargeState.CHARGING_HV_BATTERY, 42L));
        final MonitorChargingBatteryData monitor = monitor(information(CurrentChargeState.READY_FOR_CHARGING, 43L));
        assertTrue(monitor.applyDataFromVehicleToStateData(data));
        assertEquals(information(CurrentChargeState.READY_FOR_CHARGING, 43L), data.getChargingProcessInformation());
        // Once copied, the same received record equals the stored one and no longer counts as a
        // change.
        assertFalse(monitor.applyDataFromVehicleToStateData(data), "nothing new the second time");
        // A state with no stored process information takes any received record as a change.
        assertTrue(monitor.applyDataFromVehicleToStateData(state(null)));

        final BatteryStateData stopped = state(information(CurrentChargeState.CHARGING_HV_BATTERY, 42L));
        final MonitorChargingBatteryData actionsAndSoc = monitor(information(CurrentChargeState.CHARGING_HV_BATTERY, 43L));
        // The charge state is the same and only SoC differs, so the true result comes from the
        // STOP_CHARGING action, which is copied as well.
        actionsAndSoc.setCurrentImmediateActions(ImmediateActionsBuilder.anImmediateActions().setStartStopCharging(StartStopCharging.STOP_CHARGING).build());
        assertTrue(actionsAndSoc.applyDataFromVehicleToStateData(stopped), "a new action with a SoC change that does not count");
        assertEquals(StartStopCharging.STOP_CHARGING, stopped.getImmediateActions().getStartStopCharging());
    }

    @Test
    void rangeAndNotificationsCountWhenTheyDiffer() {
        final BatteryStateData data = state(null);
        final MonitorChargingBatteryData monitor = monitor(null);
        // With nothing received and nothing stored, there is no change.
        assertFalse(monitor.applyDataFromVehicleToStateData(data), "nothing received");

        final EstimatedCruisingRange range = new EstimatedCruisingRange();
        monitor.setCurrentEstimatedCruisingRange(range);
        assertTrue(monitor.applyDataFromVehicleToStateData(data));
        assertSame(range, data.getEstimatedCruisingRange());
        // A new but equal range gives false, so ranges are compared by equality, not by identity.
        monitor.setCurrentEstimatedCruisingRange(new EstimatedCruisingRange());
        assertFalse(monitor.applyDataFromVehicleToStateData(data), "an equal range");

        // An empty set against none stored is not a change.
        monitor.setCurrentNotifications(new Notifications(Set.of()));
        assertFalse(monitor.applyDataFromVehicleToStateData(data), "empty against none stored");
        final Notifications notifications = new Notifications(Set.of(SUPPLY, PLUG));
        monitor.setCurrentNotifications(notifications);
        assertTrue(monitor.applyDataFromVehicleToStateData(data));
        assertSame(notifications, data.getNotifications());
        // The same two notifications in another iteration order compare equal, so sets are
        // compared by content.
        monitor.setCurrentNotifications(new Notifications(new LinkedHashSet<>(List.of(PLUG, SUPPLY))));
        assertFalse(monitor.applyDataFromVehicleToStateData(data), "the same set in another order");
        // Dropping PLUG from the stored pair counts as a change.
        monitor.setCurrentNotifications(new Notifications(Set.of(SUPPLY)));
        assertTrue(monitor.applyDataFromVehicleToStateData(data));
    }
}
