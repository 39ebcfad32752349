// Stand-in for the platform library's shared preferences provider: named preferences, private by default.
package common.system.mod4.mindroid;

import mindroid.content.SharedPreferences;

public interface SharedPreferencesProvider {

    SharedPreferences apply(String name, SharedPreferencesMode mode);

    default SharedPreferences apply(String name) {
        return apply(name, SharedPreferencesMode.PRIVATE);
    }
}
