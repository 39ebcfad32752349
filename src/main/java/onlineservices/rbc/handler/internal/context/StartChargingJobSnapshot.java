/*
 * Keeps a start charging job together with its cloud job timeout id, so both can be stored as one
 * value and read back unchanged; it has no setters.
 */
package onlineservices.rbc.handler.internal.context;

import common.system.mod4.handler.CloudJobData;

import domain.backend.proto.TTRBCCTStartChargingV3;

public class StartChargingJobSnapshot {

    private TTRBCCTStartChargingV3 mJob;
    private CloudJobData.TimeoutId mTimeoutId;

    public StartChargingJobSnapshot(TTRBCCTStartChargingV3 job,
            CloudJobData.TimeoutId timeoutId) {
        mJob = job;
        mTimeoutId = timeoutId;
    }

    public TTRBCCTStartChargingV3 getJob() {
        return mJob;
    }

    public CloudJobData.TimeoutId getTimeoutId() {
        return mTimeoutId;
    }
}
