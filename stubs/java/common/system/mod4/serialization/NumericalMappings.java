// Stand-in for the platform library's number to text mappings, written from their callers.
package common.system.mod4.serialization;

public final class NumericalMappings {

    private NumericalMappings() {
    }

    public static String shortToString(short value) {
        return Short.toString(value);
    }

    public static short stringToShort(String text) {
        return Short.parseShort(text.trim());
    }
}
