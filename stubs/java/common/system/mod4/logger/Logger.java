// Stand-in for the platform library's logger: {0}, {1}, ... in the message are replaced by the
// arguments and the line goes to standard error. Debug lines are printed only with -Dlog.debug=true.
package common.system.mod4.logger;

public final class Logger {

    private static final boolean DEBUG = Boolean.getBoolean("log.debug");

    private final String mName;

    private Logger(String name) {
        mName = name;
    }

    public static Logger getLogger(Class<?> clazz, String tag) {
        return new Logger(tag + "/" + clazz.getSimpleName());
    }

    public void debug(String message, Object... args) {
        if (DEBUG) {
            print("D", message, args);
        }
    }

    public void info(String message, Object... args) {
        print("I", message, args);
    }

    public void warn(String message, Object... args) {
        print("W", message, args);
    }

    public void error(String message, Object... args) {
        print("E", message, args);
    }

    private void print(String level, String message, Object... args) {
        String text = String.valueOf(message);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        System.err.println(level + " " + mName + ": " + text);
    }
}
