// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class ChargeBulkThreshold {
    private Long value;

    public ChargeBulkThreshold() {
    }

    public ChargeBulkThreshold(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChargeBulkThreshold that = (ChargeBulkThreshold) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "ChargeBulkThreshold{value=" + value + '}';
    }
}
