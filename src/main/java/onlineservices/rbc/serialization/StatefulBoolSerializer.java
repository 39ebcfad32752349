/*
 * Converts a StatefulBool to and from a comma-joined pair of text fields: the boolean value first,
 * then its short state via NumericalMappings. Deserialize reads fields in that same order, so both
 * methods must change together.
 */
package onlineservices.rbc.serialization;

import common.system.mod4.serialization.IFieldSerializer;
import common.system.mod4.serialization.NumericalMappings;

import domain.vehicle.v1.models.StatefulBool;

import java.util.Arrays;
import java.util.List;

class StatefulBoolSerializer implements IFieldSerializer<StatefulBool> {
    @Override
    public String serialize(StatefulBool src) {
        List<String> result = Arrays.asList(
            String.valueOf(src.getValue()),
            NumericalMappings.shortToString(src.getState())
        );
        return String.join(",", result);
    }
    @Override
    public StatefulBool deserialize(String src) {
        String[] split = src.split(",");
        int i = 0;
        StatefulBool statefulBool = new StatefulBool();
        // Boolean.valueOf gives false for any text other than "true", in any case.
        statefulBool.setValue(Boolean.valueOf(split[i++]));
        // Input without a comma leaves one element, so this index throws
        // ArrayIndexOutOfBoundsException.
        statefulBool.setState(NumericalMappings.stringToShort(split[i]));
        return statefulBool;
    }
}
