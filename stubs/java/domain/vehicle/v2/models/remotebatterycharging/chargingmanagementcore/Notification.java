// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;

public class Notification {
    public enum Value {
        DC_CHARGING_NOT_POSSIBLE,
        FAILED_BY_SUPPLY_VOLTAGE,
        FAILED_BY_GENERAL_ERROR,
        FAILED_BY_ELECTRIC_PARK_BRAKE,
        FAILED_CHARGE_PLUG,
        FAILED_BY_BATTERY_TEMPERATURE,
        FAILED_BY_OVERTEMPERATURE_OF_CHARGING_SOCKET,
        FAILED_DUE_TO_LOW_CHARGING_EFFICIENCY,
        FAILED_DUE_TO_CHARGING_INFRASTRUCTURE,
        PNC_NO_VALID_CONTRACT,
        PNC_CONTRACT_OUT_OF_DATE,
        PNC_GENERAL_CONTRACT_ERROR,
        PNC_NO_VALID_CONTRACT_AT_THIS_EVSE,
        CHARGE_START_DELAY_DUE_TO_CONDITIONING_OF_BATTERY,
        CHARGE_START_DELAY_DUE_TO_ORU,
        EXTENSION_OF_CHARGING_TIME_BY_USER_DUE_TO_CLIMA,
        EXTENSION_OF_CHARGING_TIME_DUE_TO_BATTERYLIMIT,
        EXTENSION_OF_CHARGING_TIME_DUE_TO_EMERGENCY_CHARGE,
        CHARGERATE_RESTRICTED_DUE_TO_CHARGE_CABLE,
        CHARGE_FLAT_NOT_UNLOCKED_DUE_TO_OVERTEMPERATURE_OF_CHARGING_SOCKET,
        BAD_CHARGE_INFRASTRUCTURE
    }

    public enum AdditionalInformation { ABORTED_START, START_INHIBIT }

    private Value value;
    private AdditionalInformation additionalInformation;

    public Notification() {
    }

    public Notification(Value value, AdditionalInformation additionalInformation) {
        this.value = value;
        this.additionalInformation = additionalInformation;
    }

    public Value getValue() {
        return value;
    }

    public AdditionalInformation getAdditionalInformation() {
        return additionalInformation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Notification that = (Notification) o;
        return value == that.value && additionalInformation == that.additionalInformation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, additionalInformation);
    }

    @Override
    public String toString() {
        return "Notification{value=" + value + ", additionalInformation=" + additionalInformation + '}';
    }
}
