package onlineservices.rbc.event;

/**
 * Changed charging options are stored in the settings data for the charging settings monitor.
 */
public class ChargingSettingsMonitorNewValueReceived {
}
