package onlineservices.rbc.event;

/**
 * A changed plug is stored in the settings data for the plug monitor.
 */
public class ChargingPlugMonitorNewValueReceived {
}
