/*
 * Short codes for engine types and range units, each gathered into a lookup set, plus the cruising
 * range value bounds 0 to 2044.
 */
package onlineservices.rbc.constants;

import java.util.HashSet;
import java.util.Set;

public final class ValConstants {
    public static final short NOT_INSTALLED = 0;
    public static final short PETROL_ENGINE_TYPE = 1;
    public static final short GAS_ENGINE_TYPE = 2;
    public static final short ELECTRIC_ENGINE_TYPE = 3;
    public static final short UNKNOWN = 4;
    public static final short NOT_SUPPORTED = 5;
    /**
     * Double-brace initialization creates an anonymous HashSet subclass; the field is final, but
     * the set itself can still be modified through it.
     */
    public static final Set<Short> ENGINE_TYPES = new HashSet<Short>() {
        {
            add(NOT_INSTALLED);
            add(PETROL_ENGINE_TYPE);
            add(GAS_ENGINE_TYPE);
            add(ELECTRIC_ENGINE_TYPE);
            add(UNKNOWN);
            add(NOT_SUPPORTED);
        }
    };

    /**
     * The invalid unit uses -1 and is still a member of UNIT_TYPES, so a contains check alone does
     * not reject it.
     */
    public static final short RANGE_UNIT_INVALID = -1;
    public static final short RANGE_UNIT_KM = 0;
    public static final short RANGE_UNIT_MIL = 1;
    public static final Set<Short> UNIT_TYPES = new HashSet<Short>() {
        {
            add(RANGE_UNIT_INVALID);
            add(RANGE_UNIT_KM);
            add(RANGE_UNIT_MIL);
        }
    };

    public static final int MINIMAL_CRUISING_RANGE_VALUE = 0;
    public static final int MAXIMAL_CRUISING_RANGE_VALUE = 2044;
}
