// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class ChargePower {
    private Double value;

    public ChargePower() {
    }

    public ChargePower(Double value) {
        this.value = value;
    }

    public Double getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChargePower that = (ChargePower) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "ChargePower{value=" + value + '}';
    }
}
