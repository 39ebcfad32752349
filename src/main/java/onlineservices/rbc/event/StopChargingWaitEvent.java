package onlineservices.rbc.event;

/**
 * The wait after a stop charging request has ended, so the vehicle's values are stable.
 */
public class StopChargingWaitEvent {
}
