// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import domain.vehicle.v2.models.remotebatterycharging.common.UnitSpeed;

import java.util.Objects;

public class ChargeRate {
    private Double value;
    private UnitSpeed unitSpeed;

    public ChargeRate() {
    }

    public ChargeRate(Double value, UnitSpeed unitSpeed) {
        this.value = value;
        this.unitSpeed = unitSpeed;
    }

    public Double getValue() {
        return value;
    }

    public UnitSpeed getUnitSpeed() {
        return unitSpeed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChargeRate that = (ChargeRate) o;
        return Objects.equals(value, that.value) && unitSpeed == that.unitSpeed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, unitSpeed);
    }

    @Override
    public String toString() {
        return "ChargeRate{value=" + value + ", unitSpeed=" + unitSpeed + '}';
    }
}
