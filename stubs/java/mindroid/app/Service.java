// Stand-in for the Mindroid runtime's Service, written from its callers: the runtime attaches a base
// context, then calls onCreate and, at the end, onDestroy on the service's looper thread.
package mindroid.app;

import mindroid.content.Context;

public abstract class Service {

    private Context mBaseContext;

    public void attachBaseContext(Context baseContext) {
        mBaseContext = baseContext;
    }

    public Context getBaseContext() {
        return mBaseContext;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
