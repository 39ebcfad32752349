package onlineservices.rbc.event;

/**
 * A new charging value for the battery charging monitor is stored in the monitor data.
 */
public class BatteryChargingMonitorValuesReceivedEvent {
}
