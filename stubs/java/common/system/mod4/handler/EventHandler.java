// Stand-in for the platform library's event handler, written from its implementations.
package common.system.mod4.handler;

import mindroid.os.Bundle;

public interface EventHandler<T extends CloudJobData> {

    void handle(Object event, Bundle bundle, T stateData);
}
