// Stand-in for the Mindroid runtime's Looper: a single-thread message loop that runs each message
// when it is due, in time order, messages sent to the front first.
package mindroid.os;

import java.util.LinkedList;
import java.util.ListIterator;

public final class Looper {

    private static final ThreadLocal<Looper> sThreadLooper = new ThreadLocal<>();

    private final LinkedList<Message> mQueue = new LinkedList<>();
    private boolean mQuit;

    private Looper() {
    }

    /**
     * Calling prepare a second time on one thread quietly replaces its looper in this stub, while
     * Mindroid, like Android, throws because each thread may have only one looper.
     */
    public static void prepare() {
        sThreadLooper.set(new Looper());
    }

    public static Looper myLooper() {
        return sThreadLooper.get();
    }

    public static void loop() {
        final Looper looper = myLooper();
        while (true) {
            final Message message;
            synchronized (looper) {
                long now = System.currentTimeMillis();
                while (!looper.mQuit && (looper.mQueue.isEmpty() || looper.mQueue.getFirst().when > now)) {
                    try {
                        looper.wait(looper.mQueue.isEmpty() ? 0 : looper.mQueue.getFirst().when - now);
                    } catch (InterruptedException e) {
                        return;
                    }
                    now = System.currentTimeMillis();
                }
                if (looper.mQuit) {
                    return;
                }
                message = looper.mQueue.removeFirst();
            }
            message.target.dispatchMessage(message);
        }
    }

    public synchronized void quit() {
        mQuit = true;
        notifyAll();
    }

    synchronized void enqueue(Message message, long when, boolean atFront) {
        message.when = when;
        ListIterator<Message> it = mQueue.listIterator();
        while (it.hasNext()) {
            Message queued = it.next();
            if (atFront ? queued.when >= when : queued.when > when) {
                it.previous();
                break;
            }
        }
        it.add(message);
        notifyAll();
    }

    synchronized void remove(Handler handler, int what) {
        mQueue.removeIf(message -> message.target == handler && message.what == what);
    }
}
