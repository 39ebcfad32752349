// Stand-in for the platform library's self sender over a Mindroid handler: events are posted to the
// service's own loop; a removable event is queued under its id so that it can be removed.
package common.system.mod4.mindroid;

import common.system.mod4.handler.SelfSender;

import java.time.Duration;

import mindroid.os.Handler;

public class HandlerSelfSender implements SelfSender {

    private static final int PLAIN_EVENT = 0;

    private final Handler mHandler;

    public HandlerSelfSender(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void send(Object event) {
        mHandler.sendMessage(mHandler.obtainMessage(PLAIN_EVENT, event));
    }

    @Override
    public void sendFirst(Object event) {
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(PLAIN_EVENT, event));
    }

    @Override
    public void sendDelayed(Object event, Duration delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(PLAIN_EVENT, event), delay.toMillis());
    }

    @Override
    public void sendRemovableEvent(RemovableEvent event, Duration delay) {
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what(event), event), delay.toMillis());
    }

    @Override
    public void removeEvent(RemovableEvent event) {
        mHandler.removeMessages(what(event));
    }

    private static int what(RemovableEvent event) {
        return event.getId().ordinal() + 1;
    }
}
