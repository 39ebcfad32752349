// Stand-in for the vehicle data model: a plain enum written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.common;

public enum UnitSpeed {
    KM_PER_MIN, KM_PER_HOUR, MILES_PER_MIN, MILES_PER_HOUR
}
