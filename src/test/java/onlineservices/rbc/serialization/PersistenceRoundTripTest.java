package onlineservices.rbc.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeBulkThreshold;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeRate;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlugBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptionsBuilder;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.RangeUnit;
import domain.vehicle.v2.models.remotebatterycharging.common.UnitSpeed;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.reports.DefaultPersistenceMapper;

import org.junit.jupiter.api.Test;

class PersistenceRoundTripTest {

    private final RbcSerializer mSerializer = new RbcSerializer();

    private static StatefulBool statefulBool(boolean value, int state) {
        final StatefulBool statefulBool = new StatefulBool();
        statefulBool.setValue(value);
        statefulBool.setState((short) state);
        return statefulBool;
    }

    @Test
    void eachSavedValueReadsBackEqual() {
        final ImmediateChargingOptions options = ImmediateChargingOptionsBuilder.anImmediateChargingOptions().setTargetSoc(80L)
                .setTargetRangeKm(new RangeUnit(300, RangeUnit.LengthUnit.KM))
                .setAutoUnlockAc(ImmediateChargingOptions.AutoUnlockSetting.ONCE).build();
        final ChargingProcessInformation information = ChargingProcessInformationBuilder.aChargingProcessInformation()
                .setChargeBulkThreshold(new ChargeBulkThreshold(80L)).setChargeRate(new ChargeRate(40.5, UnitSpeed.MILES_PER_HOUR))
                .setCurrentSoc(42L).setChargeTargetTime(Duration.ofSeconds(25200, 500)).setChargeTargetTimeOffset(Duration.ofMinutes(-30))
                .setRemainingChargeTimeBulk(Duration.ofMinutes(90)).setRemainingChargeTimeComplete(Duration.ofMinutes(120))
                .setCurrentChargeState(ChargingProcessInformation.CurrentChargeState.CONSERVATION_CHARGING).build();
        final ImmediateActions actions = ImmediateActionsBuilder.anImmediateActions()
                .setStartStopCharging(ImmediateActions.StartStopCharging.CHARGING_IMMEDIATE_ACTION_TIME)
                .setImmediateActionTime(Duration.ofMinutes(45)).build();
        final ChargingPlug plug = ChargingPlugBuilder.aChargingPlug().setPlugConnectionState(ChargingPlug.ConnectionState.CONNECTED)
                .setPosition(ChargingPlug.Position.RIGHT).setPlugType(ChargingPlug.PlugType.CCS).build();
        final EstimatedCruisingRange range = new EstimatedCruisingRange();
        range.setEstimatedCrusingrange(310);
        range.setEngineType((short) 3);
        range.setUnit((short) -1);
        range.setState((short) 1);
        final Map<SharedPreferencesFieldNames, Object> values = Map.of(SharedPreferencesFieldNames.Clamp15, statefulBool(true, 2),
                SharedPreferencesFieldNames.ImmediateChargingOptions, options, SharedPreferencesFieldNames.ChargingProcessInformation, information,
                SharedPreferencesFieldNames.ImmediateActions, actions, SharedPreferencesFieldNames.ChargingPlug, plug,
                SharedPreferencesFieldNames.EstimatedCruisingRange, range);

        final Map<String, String> saved = new DefaultPersistenceMapper(mSerializer)
                .apply(new BatteryStateData(statefulBool(true, 2), options, information, actions, plug, range));

        assertEquals(6, saved.size());
        values.forEach((field, value) -> assertEquals(value, mSerializer.deserialize(saved.get(field.name()), value.getClass()), field.name()));
    }

    @Test
    void nullFieldsGetNoKey() {
        final Map<String, String> saved = new DefaultPersistenceMapper(mSerializer)
                .apply(new BatteryStateData(statefulBool(false, 0), null, null, null, ChargingPlugBuilder.aChargingPlug().build(), null));
        assertEquals(Set.of("Clamp15", "ChargingPlug"), saved.keySet());
    }

    @Test
    void statefulBoolIsSavedAsValueThenState() {
        final StatefulBoolSerializer serializer = new StatefulBoolSerializer();
        assertEquals("true,3", serializer.serialize(statefulBool(true, 3)));
        assertEquals(statefulBool(true, 3), serializer.deserialize("true,3"));
        assertEquals(statefulBool(false, -1), serializer.deserialize(serializer.serialize(statefulBool(false, -1))));
    }
}
