/*
 * Holds at most one start charging job snapshot while START_CHARGING processing waits for fresh
 * ChargingProcessInformation; a non-null snapshot is what makes the context active. When that
 * information arrives, it is written into the BatteryStateData and the reduced start charging
 * preconditions are checked again through StartChargingJobHandler. The handler is injected through
 * a setter and must be set before information is stored, or the reprocessing call throws a
 * NullPointerException. Creating and removing the snapshot is left to the callers.
 */
package onlineservices.rbc.handler.internal.context;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.logger.Logger;

import domain.backend.proto.TTRBCCTStartChargingV3;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.handler.cloud.StartChargingJobHandler;

/**
 * Holds a start charging job while waiting for a new {@link ChargingProcessInformation}.
 */
public class WaitingForNewChargingProcessInformationContext {

    private static final Logger LOG =
            LoggerUtil.getLogger(WaitingForNewChargingProcessInformationContext.class);

    private StartChargingJobHandler mStartChargingJobHandler;
    private StartChargingJobSnapshot mStartChargingJobSnapshot;

    public void setStartChargingJobHandler(final StartChargingJobHandler startChargingJobHandler) {
        mStartChargingJobHandler = startChargingJobHandler;
    }

    public void createStartChargingJobSnapshot(TTRBCCTStartChargingV3 job,
            CloudJobData.TimeoutId timeoutId) {
        // A new snapshot replaces any held one, so only the latest job and timeout id are kept.
        mStartChargingJobSnapshot = new StartChargingJobSnapshot(job, timeoutId);
    }

    public StartChargingJobSnapshot getStartChargingJobSnapshot() {
        return mStartChargingJobSnapshot;
    }

    public void removeStartChargingJobSnapshot() {
        // After this call isActive returns false.
        mStartChargingJobSnapshot = null;
    }

    /**
     * Checks if currently waiting for a new {@link ChargingProcessInformation} for START_CHARGING
     * command processing, i.e. whether a start charging job snapshot is held.
     *
     * @return true if waiting, otherwise false.
     */
    public boolean isActive() {
        return mStartChargingJobSnapshot != null;
    }

    public void storeChargingProcessInformationWithinPreconditionContext(
            final ChargingProcessInformation chargingProcessInformation,
            final BatteryStateData stateData) {

        LOG.debug(
                "Received ChargingProcessInformation during waiting for READY_TO_CHARGE, "
                        + "on event ChargingProcessInformationForStartChargingTimeout.");
        // The information is stored before reprocessing so the precondition check reads the new
        // value from stateData.
        stateData.setChargingProcessInformation(chargingProcessInformation);

        // This method neither checks isActive nor removes the snapshot; both are the caller's
        // task.
        mStartChargingJobHandler.reprocessReducedStartChargingPreconditions(stateData);
    }
}
