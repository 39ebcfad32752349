package onlineservices.rbc.event;

/**
 * The job that is current from the start until the plug, settings and state reports are sent.
 */
public class InitializationJob {
}
