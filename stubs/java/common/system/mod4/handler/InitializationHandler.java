// Stand-in for the platform library's initialization handler: builds the dispatcher's state data.
package common.system.mod4.handler;

public interface InitializationHandler<T extends CloudJobData> {

    T handle();
}
