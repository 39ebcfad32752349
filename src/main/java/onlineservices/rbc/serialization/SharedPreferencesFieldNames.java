package onlineservices.rbc.serialization;

/**
 * The shared preferences keys of the saved state values; each value is stored under the constant's
 * name.
 */
public enum SharedPreferencesFieldNames {
    Clamp15,
    EstimatedCruisingRange,
    ChargingProcessInformation,
    ImmediateActions,
    ImmediateChargingOptions,
    ChargingPlug
}
