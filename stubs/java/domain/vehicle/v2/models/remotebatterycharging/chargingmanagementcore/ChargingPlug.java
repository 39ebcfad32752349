// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class ChargingPlug {
    public enum ConnectionState { CONNECTED, DISCONNECTED }

    public enum LockState { LOCKED, UNLOCKED }

    public enum InfrastructureState { AVAILABLE, NOT_AVAILABLE }

    public enum PlugType { TYPE_2, CCS }

    public enum Position { LEFT, RIGHT }

    private Position position;
    private LockState plugLockState;
    private LockState flapLockState;
    private ConnectionState plugConnectionState;
    private InfrastructureState infrastructureState;
    private PlugType type;

    public ChargingPlug() {
    }

    ChargingPlug(Position position, LockState plugLockState, LockState flapLockState,
            ConnectionState plugConnectionState, InfrastructureState infrastructureState, PlugType type) {
        this.position = position;
        this.plugLockState = plugLockState;
        this.flapLockState = flapLockState;
        this.plugConnectionState = plugConnectionState;
        this.infrastructureState = infrastructureState;
        this.type = type;
    }

    public Position getPosition() {
        return position;
    }

    public LockState getPlugLockState() {
        return plugLockState;
    }

    public LockState getFlapLockState() {
        return flapLockState;
    }

    public ConnectionState getPlugConnectionState() {
        return plugConnectionState;
    }

    public InfrastructureState getInfrastructureState() {
        return infrastructureState;
    }

    public PlugType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChargingPlug that = (ChargingPlug) o;
        return position == that.position && plugLockState == that.plugLockState
                && flapLockState == that.flapLockState && plugConnectionState == that.plugConnectionState
                && infrastructureState == that.infrastructureState && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, plugLockState, flapLockState, plugConnectionState, infrastructureState, type);
    }

    @Override
    public String toString() {
        return "ChargingPlug{position=" + position + ", plugLockState=" + plugLockState
                + ", flapLockState=" + flapLockState + ", plugConnectionState=" + plugConnectionState
                + ", infrastructureState=" + infrastructureState + ", type=" + type + '}';
    }
}
