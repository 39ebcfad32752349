// Stand-in for the platform library's timeout handler, written from its implementations.
package common.system.mod4.handler;

public interface TimeoutHandler<T extends CloudJobData> {

    void handle(Timeout timeout, T stateData);
}
