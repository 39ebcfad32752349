/*
 * Decides whether two ChargingProcessInformation values count as the same, so that changes limited
 * to fields it does not check do not lead to a new monitor event. The single static method handles
 * nulls and identity first. It then compares twelve fields in a fixed order and returns false at
 * the first mismatch, logging which field differed. Seven fields are compared with Objects.equals
 * and five with reference inequality (!=).
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;

import java.util.Objects;

import onlineservices.rbc.LoggerUtil;

class ChargingProcessInformationComparator {
    private static final Logger LOG = LoggerUtil.getLogger(ChargingProcessInformationComparator.class);

    /**
     * Ignores what is different:
     * - chargeEnergy
     * - chargePower
     */
    static boolean areEqualExcludingChargeEnergyAndChargePower(
            final ChargingProcessInformation oldInformation,
            final ChargingProcessInformation newInformation) {

        // Two nulls count as equal, so a missing value followed by another missing value is
        // treated as no change.
        if (oldInformation == null && newInformation == null) {
            LOG.debug("Returning true as both are null");
            return true;
        }

        // Exactly one null counts as a change; this also keeps the getters below from being called
        // on null.
        if (oldInformation == null || newInformation == null) {

            LOG.debug("Returning false as one of chargingProcessInformation is null");

            return false;
        }

        // Identity shortcut: the same instance skips every field check.
        if (oldInformation == newInformation) {
            LOG.debug("Returning true as both chargingProcessInformation are the same object");

            return true;
        }

        // Objects.equals treats two null fields as equal and a single null as different. The order
        // of the checks only decides which mismatch gets logged, not the result.
        if (!Objects.equals(
                oldInformation.getChargeBulkThreshold(),
                newInformation.getChargeBulkThreshold())) {

            LOG.debug("Returning false as getChargeBulkThreshold are different:"
                    + oldInformation.getChargeBulkThreshold()
                    + "and" + newInformation.getChargeBulkThreshold());

            return false;
        }

        // ChargeMode, ChargeType, ChargingScenario, CurrentChargeState and ProfileChargeReason are
        // compared by reference with != rather than with Objects.equals.
        if (oldInformation.getChargeMode() != newInformation.getChargeMode()) {
            LOG.debug(
                    "Returning false as getChargeMode() are different:"
                            + oldInformation.getChargeMode()
                            + "and" + newInformation.getChargeMode());

            return false;
        }

        if (!Objects.equals(
                oldInformation.getChargeRate(),
                newInformation.getChargeRate())) {

            LOG.debug("Returning false as getChargeRate() are different:"
                    + oldInformation.getChargeRate()
                    + "and" + newInformation.getChargeRate());

            return false;
        }

        if (!Objects.equals(
                oldInformation.getChargeTargetTime(),
                newInformation.getChargeTargetTime())) {

            LOG.debug("Returning false as getChargeTargetTime() are different:"
                    + oldInformation.getChargeTargetTime()
                    + "and" + newInformation.getChargeTargetTime());

            return false;
        }

        if (!Objects.equals(
                oldInformation.getChargeTargetTimeOffset(),
                newInformation.getChargeTargetTimeOffset())) {

            LOG.debug("Returning false as getChargeTargetTimeOffset() are different:"
                    + oldInformation.getChargeTargetTimeOffset()
                    + "and" + newInformation.getChargeTargetTimeOffset());

            return false;
        }

        if (oldInformation.getChargeType() != newInformation.getChargeType()) {
            LOG.debug(
                    "Returning false as getChargeType() are different:"
                            + oldInformation.getChargeType()
                            + "and" + newInformation.getChargeType());

            return false;
        }

        if (oldInformation.getChargingScenario() != newInformation.getChargingScenario()) {
            LOG.debug(
                    "Returning false as getChargingScenario() are different:"
                            + oldInformation.getChargingScenario()
                            + "and" + newInformation.getChargingScenario());

            return false;
        }

        if (oldInformation.getCurrentChargeState() != newInformation.getCurrentChargeState()) {
            LOG.debug(
                    "Returning false as getCurrentChargeState() are different:"
                            + oldInformation.getCurrentChargeState()
                            + "and" + newInformation.getCurrentChargeState());

            return false;
        }

        // Example: an old currentSoc of 80 and a new one of 81 return false here even when every
        // earlier field matched. The same pair differing only in chargePower reaches the final
        // return true.
        if (!Objects.equals(
                oldInformation.getCurrentSoc(),
                newInformation.getCurrentSoc())) {

            LOG.debug("Returning false as getCurrentSoc() are different:"
                    + oldInformation.getCurrentSoc()
                    + "and" + newInformation.getCurrentSoc());

            return false;
        }

        if (oldInformation.getProfileChargeReason() != newInformation.getProfileChargeReason()) {
            LOG.debug(
                    "Returning false as getProfileChargeReason() are different:"
                            + oldInformation.getProfileChargeReason()
                            + "and" + newInformation.getProfileChargeReason());

            return false;
        }

        if (!Objects.equals(
                oldInformation.getRemainingChargeTimeBulk(),
                newInformation.getRemainingChargeTimeBulk())) {

            LOG.debug("Returning false as getRemainingChargeTimeBulk() are different:"
                    + oldInformation.getRemainingChargeTimeBulk()
                    + "and" + newInformation.getRemainingChargeTimeBulk());

            return false;
        }

        if (!Objects.equals(
                oldInformation.getRemainingChargeTimeComplete(),
                newInformation.getRemainingChargeTimeComplete())) {

            LOG.debug("Returning false as getRemainingChargeTimeComplete() are different:"
                    + oldInformation.getRemainingChargeTimeComplete()
                    + "and" + newInformation.getRemainingChargeTimeComplete());

            return false;
        }

        // Reaching this point means all twelve checked fields matched; no other field affects the
        // result.
        return true;
    }
}
