// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class RangeUnit {
    public enum LengthUnit { KM }

    private long value;
    private LengthUnit unit;

    public RangeUnit() {
    }

    public RangeUnit(long value, LengthUnit unit) {
        this.value = value;
        this.unit = unit;
    }

    public long getValue() {
        return value;
    }

    public LengthUnit getUnit() {
        return unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RangeUnit that = (RangeUnit) o;
        return value == that.value && unit == that.unit;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, unit);
    }

    @Override
    public String toString() {
        return "RangeUnit{value=" + value + ", unit=" + unit + '}';
    }
}
