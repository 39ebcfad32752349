// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class ChargeEnergy {
    private Long value;

    public ChargeEnergy() {
    }

    public ChargeEnergy(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChargeEnergy that = (ChargeEnergy) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "ChargeEnergy{value=" + value + '}';
    }
}
