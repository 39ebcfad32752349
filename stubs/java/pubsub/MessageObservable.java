// Stand-in for the broker's publication handle, written from its callers: it passes the broker's
// answers to its observer.
package pubsub;

public class MessageObservable {

    private final MessageObserver mObserver;

    public MessageObservable(MessageObserver observer) {
        mObserver = observer;
    }

    public void notifyError(int id, PublicationReport report) {
        mObserver.onError(id, report);
    }
}
