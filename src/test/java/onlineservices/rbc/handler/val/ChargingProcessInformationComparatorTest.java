/*
 * Checks areEqualExcludingChargeEnergyAndChargePower. Two ChargingProcessInformation records count
 * as equal when they differ only in charge energy and charge power, while any other field
 * difference makes them unequal. Two nulls are equal, and a null against a record is not,
 * whichever side the null is on.
 */
package onlineservices.rbc.handler.val;

import static onlineservices.rbc.handler.val.ChargingProcessInformationComparator.areEqualExcludingChargeEnergyAndChargePower;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeBulkThreshold;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargeEnergy;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargePower;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformationBuilder;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ChargingProcessInformationComparatorTest {

    /**
     * Every field the comparison might look at is set, so a copy that changes one field tests that
     * field alone.
     */
    private static final ChargingProcessInformation INFORMATION = ChargingProcessInformationBuilder.aChargingProcessInformation()
            .setChargeBulkThreshold(new ChargeBulkThreshold(80L)).setChargeEnergy(new ChargeEnergy(12L)).setChargePower(new ChargePower(11.5))
            .setCurrentSoc(42L).setRemainingChargeTimeComplete(Duration.ofMinutes(90))
            .setCurrentChargeState(ChargingProcessInformation.CurrentChargeState.CHARGING_HV_BATTERY).build();

    @Test
    void onlyChargeEnergyAndChargePowerAreIgnored() {
        // Changing energy from 12 to 13 and power from 11.5 to null still compares equal.
        assertTrue(areEqualExcludingChargeEnergyAndChargePower(INFORMATION, ChargingProcessInformationBuilder.from(INFORMATION)
                .setChargeEnergy(new ChargeEnergy(13L)).setChargePower(null).build()));
        // A remaining charge time one minute shorter, 89 instead of 90, is enough to make the
        // records differ.
        assertFalse(areEqualExcludingChargeEnergyAndChargePower(INFORMATION, ChargingProcessInformationBuilder.from(INFORMATION)
                .setRemainingChargeTimeComplete(Duration.ofMinutes(89)).build()));
    }

    @Test
    void twoNullsAreEqualAndOneNullIsNot() {
        assertTrue(areEqualExcludingChargeEnergyAndChargePower(null, null));
        assertFalse(areEqualExcludingChargeEnergyAndChargePower(null, INFORMATION));
        assertFalse(areEqualExcludingChargeEnergyAndChargePower(INFORMATION, null));
    }
}
