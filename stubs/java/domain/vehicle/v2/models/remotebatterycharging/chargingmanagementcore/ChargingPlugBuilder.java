// Stand-in for the vehicle data model: a builder written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

public class ChargingPlugBuilder {
    private ChargingPlug.Position position;
    private ChargingPlug.LockState plugLockState;
    private ChargingPlug.LockState flapLockState;
    private ChargingPlug.ConnectionState plugConnectionState;
    private ChargingPlug.InfrastructureState infrastructureState;
    private ChargingPlug.PlugType plugType;

    public static ChargingPlugBuilder aChargingPlug() {
        return new ChargingPlugBuilder();
    }

    public ChargingPlugBuilder setPosition(ChargingPlug.Position position) {
        this.position = position;
        return this;
    }

    public ChargingPlugBuilder setPlugLockState(ChargingPlug.LockState plugLockState) {
        this.plugLockState = plugLockState;
        return this;
    }

    public ChargingPlugBuilder setFlapLockState(ChargingPlug.LockState flapLockState) {
        this.flapLockState = flapLockState;
        return this;
    }

    public ChargingPlugBuilder setPlugConnectionState(ChargingPlug.ConnectionState plugConnectionState) {
        this.plugConnectionState = plugConnectionState;
        return this;
    }

    public ChargingPlugBuilder setInfrastructureState(ChargingPlug.InfrastructureState infrastructureState) {
        this.infrastructureState = infrastructureState;
        return this;
    }

    public ChargingPlugBuilder setPlugType(ChargingPlug.PlugType plugType) {
        this.plugType = plugType;
        return this;
    }

    public ChargingPlug build() {
        return new ChargingPlug(position, plugLockState, flapLockState, plugConnectionState, infrastructureState, plugType);
    }
}
