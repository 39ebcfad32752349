// Stand-in for the Mindroid runtime's Handler, written from its callers: it queues messages on the
// looper of the thread that created it and hands each one to handleMessage (or runs a posted task).
package mindroid.os;

public class Handler {

    private final Looper mLooper;

    public Handler() {
        mLooper = Looper.myLooper();
        if (mLooper == null) {
            throw new IllegalStateException("No Looper on thread " + Thread.currentThread().getName());
        }
    }

    public void handleMessage(Message msg) {
    }

    void dispatchMessage(Message msg) {
        if (msg.callback != null) {
            msg.callback.run();
        } else {
            handleMessage(msg);
        }
    }

    public final Message obtainMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        message.target = this;
        return message;
    }

    public final boolean post(Runnable task) {
        Message message = obtainMessage(0, null);
        message.callback = task;
        return sendMessage(message);
    }

    public final boolean sendMessage(Message msg) {
        return sendMessageDelayed(msg, 0);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        msg.target = this;
        mLooper.enqueue(msg, System.currentTimeMillis() + Math.max(delayMillis, 0), false);
        return true;
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        msg.target = this;
        mLooper.enqueue(msg, Long.MIN_VALUE, true);
        return true;
    }

    public final void removeMessages(int what) {
        mLooper.remove(this, what);
    }
}
