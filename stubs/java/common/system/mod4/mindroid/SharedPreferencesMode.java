// Stand-in for the platform library's shared preferences modes, written from their callers.
package common.system.mod4.mindroid;

public enum SharedPreferencesMode {
    PRIVATE(0);

    private final int mMindroidValue;

    SharedPreferencesMode(int mindroidValue) {
        mMindroidValue = mindroidValue;
    }

    public int getMindroidValue() {
        return mMindroidValue;
    }
}
