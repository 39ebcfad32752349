/*
 * Buffers the latest values the vehicle reported for immediate actions, cruising range, charging
 * process information and notifications, and reconciles them with a BatteryStateData. Each
 * isNew...Available check is false when the buffered value is null; otherwise it compares the
 * value with the stored one, using equals for actions and process information,
 * EstimatedCruisingRangeComparator for range and set equality for notifications.
 * applyDataFromVehicleToStateData copies every changed value into the state data and says whether
 * a report is warranted, throttling small SoC-only changes. isNewDataFromVehicleAvailable asks the
 * same question without throttling and without copying.
 */
package onlineservices.rbc.data;

import common.system.mod4.logger.Logger;

import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import onlineservices.rbc.LoggerUtil;

public class MonitorChargingBatteryData {

    private static final Logger LOG = LoggerUtil.getLogger(MonitorChargingBatteryData.class);

    /**
     * Below 95, a SoC-only change counts as new data only when the new SoC is a multiple of 5; at
     * 95 or above, or with a SoC missing, any process change counts.
     */
    public static final int SOC_UPPER_THRESHOLD = 95;
    public static final int SOC_REPORT_THRESHOLD = 5;

    private ImmediateActions mCurrentImmediateActions;
    private EstimatedCruisingRange mCurrentEstimatedCruisingRange;
    private ChargingProcessInformation mCurrentChargingProcessInformation;
    private Notifications mCurrentNotifications;

    /**
     * Getters wrap the possibly-null fields in Optional; a null field makes the matching
     * isNew...Available check false, so nothing is copied for it.
     */
    public Optional<ImmediateActions> getCurrentImmediateActions() {
        return Optional.ofNullable(mCurrentImmediateActions);
    }

    public void setCurrentImmediateActions(ImmediateActions currentImmediateActions) {
        mCurrentImmediateActions = currentImmediateActions;
    }

    public Optional<EstimatedCruisingRange> getCurrentEstimatedCruisingRange() {
        return Optional.ofNullable(mCurrentEstimatedCruisingRange);
    }

    public void setCurrentEstimatedCruisingRange(EstimatedCruisingRange currentEstimatedCruisingRange) {
        mCurrentEstimatedCruisingRange = currentEstimatedCruisingRange;
    }

    public Optional<ChargingProcessInformation> getCurrentChargingProcessInformation() {
        return Optional.ofNullable(mCurrentChargingProcessInformation);
    }

    public void setCurrentChargingProcessInformation(ChargingProcessInformation currentChargingProcessInformation) {
        mCurrentChargingProcessInformation = currentChargingProcessInformation;
    }

    public Optional<Notifications> getCurrentNotifications() {
        return Optional.ofNullable(mCurrentNotifications);
    }

    public void setCurrentNotifications(Notifications currentNotifications) {
        mCurrentNotifications = currentNotifications;
    }

    /**
     * Copies new data received from the vehicle into the given battery state data.
     * Returns whether any data relevant for reporting was new.
     */
    public boolean applyDataFromVehicleToStateData(BatteryStateData batteryStateData) {
        // The first three changes set the flag outright. Process information may be filtered by
        // isNewDataPresentInChargingProcess, and |= keeps a true set earlier. Changed values are
        // copied even when the result is false.
        boolean newDataPresent = false;

        if (isNewImmediateActionsFromVehicleAvailable(batteryStateData)) {
            newDataPresent = true;
            applyImmediateActionsFromVehicleToBatteryStateData(batteryStateData);
        }
        if (isNewEstimatedCruisingRangeFromVehicleAvailable(batteryStateData)) {
            newDataPresent = true;
            applyCruisingRangeFromVehicleToStateData(batteryStateData);
        }
        if (isNewNotificationsFromVehicleAvailable(batteryStateData)) {
            newDataPresent = true;
            applyNotificationsFromVehicleToBatteryStateData(batteryStateData);
        }
        if (isNewChargingProcessInformationFromVehicleAvailable(batteryStateData)) {
            newDataPresent |= isNewDataPresentInChargingProcess(batteryStateData);
            applyChargingProcessInformationFromVehicleToBatteryStateData(batteryStateData);
        }
        return newDataPresent;
    }

    // Below the upper SoC threshold, a SoC change alone counts only when it hits a multiple of the report threshold.
    private boolean isNewDataPresentInChargingProcess(BatteryStateData batteryStateData) {
        boolean newDataPresent = false;
        // Trace: stored SoC 42, incoming 43, nothing else differs. The stored copy's SoC is set to
        // 43, the recheck finds the two equal, and 43 % 5 is 3, so the result is false. Incoming
        // 45 gives true. Stored 94 with incoming 95 takes the else branch and gives true.
        Long newSoc = mCurrentChargingProcessInformation.getCurrentSoc();
        if ((batteryStateData.getChargingProcessInformation() != null) && (isPresentAndBelowSocThreshold(batteryStateData.getChargingProcessInformation().getCurrentSoc()) && isPresentAndBelowSocThreshold(newSoc))) {
            // This writes into the object held by the state data before the recheck, so the
            // recheck sees only differences other than SoC; apply then replaces the stored object
            // with the incoming one anyway.
            batteryStateData.getChargingProcessInformation().setCurrentSoc(newSoc);
            newDataPresent = isNewChargingProcessInformationFromVehicleAvailable(batteryStateData);
            // newSoc is non-null here because isPresentAndBelowSocThreshold rejected null, so
            // unboxing for % cannot throw.
            newDataPresent |= ((newSoc % SOC_REPORT_THRESHOLD) == 0);
        } else newDataPresent = true;
        return newDataPresent;
    }

    /**
     * Null counts as not below, so a missing SoC on either side turns off the throttling.
     */
    public boolean isPresentAndBelowSocThreshold(Long number) {
        if (number == null) return false;
        return (number < SOC_UPPER_THRESHOLD);
    }

    /**
     * Checks whether the vehicle delivered any data that differs from the given battery state data.
     */
    public boolean isNewDataFromVehicleAvailable(BatteryStateData batteryStateData) {
        // Uses the same change tests as applyDataFromVehicleToStateData, but without SoC
        // throttling and without copying. It can therefore be true where apply returns false, for
        // example SoC 42 to 43 with nothing else changed, provided equals compares SoC.
        return isNewImmediateActionsFromVehicleAvailable(batteryStateData)
                || isNewEstimatedCruisingRangeFromVehicleAvailable(batteryStateData)
                || isNewChargingProcessInformationFromVehicleAvailable(batteryStateData)
                || isNewNotificationsFromVehicleAvailable(batteryStateData);
    }

    private void applyChargingProcessInformationFromVehicleToBatteryStateData(BatteryStateData batteryStateData) {
        batteryStateData.setChargingProcessInformation(mCurrentChargingProcessInformation);
    }

    private void applyCruisingRangeFromVehicleToStateData(BatteryStateData batteryStateData) {
        batteryStateData.setEstimatedCruisingRange(mCurrentEstimatedCruisingRange);
    }

    private void applyImmediateActionsFromVehicleToBatteryStateData(BatteryStateData batteryStateData) {
        batteryStateData.setImmediateActions(mCurrentImmediateActions);
    }

    private void applyNotificationsFromVehicleToBatteryStateData(BatteryStateData batteryStateData) {
        batteryStateData.setNotifications(mCurrentNotifications);
    }

    private boolean isNewChargingProcessInformationFromVehicleAvailable(BatteryStateData batteryStateData) {
        // Relies on ChargingProcessInformation.equals, so that class decides which fields matter;
        // the same holds for ImmediateActions below.
        return mCurrentChargingProcessInformation != null
                && !mCurrentChargingProcessInformation.equals(batteryStateData.getChargingProcessInformation());
    }

    private boolean isNewEstimatedCruisingRangeFromVehicleAvailable(BatteryStateData batteryStateData) {
        // The comparator returns false when the stored range is null, so a first non-null range
        // always counts as new.
        return (mCurrentEstimatedCruisingRange != null)
                && !EstimatedCruisingRangeComparator.equals(mCurrentEstimatedCruisingRange, batteryStateData.getEstimatedCruisingRange());
    }

    private boolean isNewImmediateActionsFromVehicleAvailable(BatteryStateData batteryStateData) {
        return mCurrentImmediateActions != null
                && !mCurrentImmediateActions.equals(batteryStateData.getImmediateActions());
    }

    private boolean isNewNotificationsFromVehicleAvailable(BatteryStateData batteryStateData) {
        if (mCurrentNotifications != null) {
            // A stored null Notifications, or one whose set is null, becomes an empty set, so an
            // incoming empty set with nothing stored is no change.
            Set<Notification> previousNotificationSet = getNotificationSet(batteryStateData.getNotifications());
            Set<Notification> incomingNotificationSet = mCurrentNotifications.getNotifications();
            if (previousNotificationSet.equals(incomingNotificationSet)) {
                LOG.debug("No change in notifications - Ignoring.");
                return false;
            } else {
                LOG.debug("Change in notifications - Processing.");
                return true;
            }
        }
        return false;
    }

    private Set<Notification> getNotificationSet(Notifications previousNotifications) {
        return Optional.ofNullable(previousNotifications)
                .map(Notifications::getNotifications)
                .orElse(Collections.emptySet());
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MonitorChargingBatteryData that = (MonitorChargingBatteryData) o;
        // Range goes through EstimatedCruisingRangeComparator, where a null on either side is
        // unequal; the other three fields use Objects.equals.
        return Objects.equals(mCurrentImmediateActions, that.mCurrentImmediateActions)
                && EstimatedCruisingRangeComparator.equals(mCurrentEstimatedCruisingRange, that.mCurrentEstimatedCruisingRange)
                && Objects.equals(mCurrentChargingProcessInformation, that.mCurrentChargingProcessInformation)
                && Objects.equals(mCurrentNotifications, that.mCurrentNotifications);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCurrentImmediateActions,
                mCurrentEstimatedCruisingRange,
                mCurrentChargingProcessInformation,
                mCurrentNotifications);
    }
}
