package onlineservices.rbc;

import common.system.mod4.handler.SelfSender;
import common.system.mod4.mindroid.RemovableEvent;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * A self sender for tests: events sent at once are handled when the test drains the queue, delayed
 * events wait until the test fires them.
 */
final class ManualSelfSender implements SelfSender {

    private final Deque<Object> mQueue = new ArrayDeque<>();
    private final List<Object> mDelayed = new ArrayList<>();
    private Consumer<Object> mTarget;

    void setTarget(Consumer<Object> target) {
        mTarget = target;
    }

    @Override
    public void send(Object event) {
        mQueue.addLast(event);
    }

    @Override
    public void sendFirst(Object event) {
        mQueue.addFirst(event);
    }

    @Override
    public void sendDelayed(Object event, Duration delay) {
        mDelayed.add(event);
    }

    @Override
    public void sendRemovableEvent(RemovableEvent event, Duration delay) {
        mDelayed.add(event);
    }

    @Override
    public void removeEvent(RemovableEvent event) {
        mDelayed.removeIf(pending -> pending instanceof RemovableEvent && ((RemovableEvent) pending).getId() == event.getId());
    }

    void drain() {
        while (!mQueue.isEmpty()) {
            mTarget.accept(mQueue.pollFirst());
        }
    }

    boolean isPending(Class<?> type) {
        return mDelayed.stream().anyMatch(type::isInstance);
    }

    /** Fires, once each, the delayed events of the type that are pending now. */
    void fireAll(Class<?> type) {
        mDelayed.stream().filter(type::isInstance).collect(Collectors.toList()).forEach(event -> fire(event.getClass()));
    }

    /** Fires the oldest pending delayed event of the type, then handles what it sent. */
    void fire(Class<?> type) {
        final Object event = mDelayed.stream().filter(type::isInstance).findFirst()
                .orElseThrow(() -> new AssertionError("No pending " + type.getSimpleName() + " in " + mDelayed));
        mDelayed.remove(event);
        mTarget.accept(event);
        drain();
    }
}
