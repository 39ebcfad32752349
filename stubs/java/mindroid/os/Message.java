// Stand-in for the Mindroid runtime's Message, written from its callers: what, obj and the time it is due.
package mindroid.os;

public class Message {
    public int what;
    public Object obj;
    Runnable callback;
    Handler target;
    long when;
}
