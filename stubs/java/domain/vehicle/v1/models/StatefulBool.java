// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v1.models;

import java.util.Objects;

public class StatefulBool {
    private boolean value;
    private short state;

    public StatefulBool() {
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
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
        StatefulBool that = (StatefulBool) o;
        return value == that.value && state == that.state;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, state);
    }

    @Override
    public String toString() {
        return "StatefulBool{value=" + value + ", state=" + state + '}';
    }
}
