package onlineservices.rbc.event;

/**
 * The wait after a start charging request has ended, so the vehicle's values are stable.
 */
public class StartChargingWaitEvent {
}
