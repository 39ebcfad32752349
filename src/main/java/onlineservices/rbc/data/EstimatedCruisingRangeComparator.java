/*
 * Compares two EstimatedCruisingRange values field by field: range value, unit, state and engine
 * type must all match with ==. A null on either side gives false, even when both are null.
 */
package onlineservices.rbc.data;

import domain.vehicle.v1.models.EstimatedCruisingRange;

class EstimatedCruisingRangeComparator {

    static boolean equals(EstimatedCruisingRange first, EstimatedCruisingRange second) {
        if (isDataDifferentBasedOnNulls(first, second)) return false;
        return isEstimatedCruisingRangeTheSame(first, second)
                && isUnitTheSame(first, second)
                && isStateTheSame(first, second)
                && isEngineTypeTheSame(first, second);
    }

    /**
     * If a getter here returns a boxed or object type, == compares references rather than values;
     * for primitive return types it compares values.
     */
    private static boolean isEngineTypeTheSame(EstimatedCruisingRange first, EstimatedCruisingRange second) {
        return first.getEngineType() == second.getEngineType();
    }

    private static boolean isStateTheSame(EstimatedCruisingRange first, EstimatedCruisingRange second) {
        return first.getState() == second.getState();
    }

    private static boolean isUnitTheSame(EstimatedCruisingRange first, EstimatedCruisingRange second) {
        return first.getUnit() == second.getUnit();
    }

    private static boolean isEstimatedCruisingRangeTheSame(EstimatedCruisingRange first, EstimatedCruisingRange second) {
        return first.getEstimatedCrusingrange() == second.getEstimatedCrusingrange();
    }

    /**
     * Both null counts as different, so equals(null, null) returns false.
     */
    private static boolean isDataDifferentBasedOnNulls(Object first, Object second) {
        return (first == null || second == null);
    }
}
