/*
 * Turns a BatteryStateData snapshot into a string map for persistence. Each of six optional parts
 * is serialized with the injected ISerializer and stored under the name of its
 * SharedPreferencesFieldNames constant. Null parts are left out rather than stored as empty
 * entries, so a snapshot with nothing set yields an empty map.
 */
package onlineservices.rbc.reports;

import common.system.mod4.serialization.ISerializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.serialization.SharedPreferencesFieldNames;

public class DefaultPersistenceMapper implements Function<BatteryStateData, Map<String, String>> {
    private final ISerializer mSerializer;

    public DefaultPersistenceMapper(ISerializer serializer) {
        mSerializer = serializer;
    }

    @Override
    public Map<String, String> apply(BatteryStateData data) {
        Map<String, String> result = new HashMap<>();
        serializeIfPresent(result, data.getClamp15(), SharedPreferencesFieldNames.Clamp15);
        serializeIfPresent(result, data.getEstimatedCruisingRange(), SharedPreferencesFieldNames.EstimatedCruisingRange);
        serializeIfPresent(result, data.getChargingProcessInformation(), SharedPreferencesFieldNames.ChargingProcessInformation);
        serializeIfPresent(result, data.getImmediateActions(), SharedPreferencesFieldNames.ImmediateActions);
        serializeIfPresent(result, data.getImmediateChargingOptions(), SharedPreferencesFieldNames.ImmediateChargingOptions);
        serializeIfPresent(result, data.getChargingPlug(), SharedPreferencesFieldNames.ChargingPlug);

        // Callers get a read-only view: a put on the returned map throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(result);

    }

    private void serializeIfPresent(Map<String, String> result, Object content, SharedPreferencesFieldNames field){
       if (content !=null)
       {
           // The key is the enum constant name, for example Clamp15, so renaming a constant
           // changes the key the value is stored under.
           result.put(field.name(),mSerializer.serialize(content));
       }
    }
}
