// Stand-in for the Mindroid runtime's Context, written from its callers: the host gives the service
// a base context that hands out named shared preferences.
package mindroid.content;

public abstract class Context {

    public abstract SharedPreferences getSharedPreferences(String name, int mode);
}
