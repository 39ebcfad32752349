// Stand-in for the platform library's self sender: how the service sends events to its own loop.
package common.system.mod4.handler;

import common.system.mod4.mindroid.RemovableEvent;

import java.time.Duration;

public interface SelfSender {

    void send(Object event);

    void sendFirst(Object event);

    void sendDelayed(Object event, Duration delay);

    void sendRemovableEvent(RemovableEvent event, Duration delay);

    void removeEvent(RemovableEvent event);
}
