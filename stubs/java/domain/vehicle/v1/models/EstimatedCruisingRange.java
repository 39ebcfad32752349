// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v1.models;

import java.util.Objects;

public class EstimatedCruisingRange {
    private int estimatedCrusingrange;
    private short engineType;
    private short unit;
    private short state;

    public EstimatedCruisingRange() {
    }

    public int getEstimatedCrusingrange() {
        return estimatedCrusingrange;
    }

    public void setEstimatedCrusingrange(int estimatedCrusingrange) {
        this.estimatedCrusingrange = estimatedCrusingrange;
    }

    public short getEngineType() {
        return engineType;
    }

    public void setEngineType(short engineType) {
        this.engineType = engineType;
    }

    public short getUnit() {
        return unit;
    }

    public void setUnit(short unit) {
        this.unit = unit;
    }

    public short getState() {
        return state;
    }

    public void setState(short state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EstimatedCruisingRange that = (EstimatedCruisingRange) o;
        return estimatedCrusingrange == that.estimatedCrusingrange && engineType == that.engineType
                && unit == that.unit && state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(estimatedCrusingrange, engineType, unit, state);
    }

    @Override
    public String toString() {
        return "EstimatedCruisingRange{estimatedCrusingrange=" + estimatedCrusingrange + ", engineType=" + engineType
                + ", unit=" + unit + ", state=" + state + '}';
    }
}
