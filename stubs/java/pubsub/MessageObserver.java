// Stand-in for the broker's publication observer, written from its callers: told of failed
// publications; ignores them unless overridden.
package pubsub;

public class MessageObserver {

    public void onError(int id, PublicationReport report) {
    }
}
