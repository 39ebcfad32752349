/*
 * Holds per-vehicle remote battery charging state on top of CloudJobData: charging options,
 * cruising range, process information, immediate actions, notifications, plug status and update
 * reason, plus the current transaction id and error code. Setters return this so calls can be
 * chained, and other code reads the same instance back through getters. The current job kept by
 * the base class tells which kind of job is running. Removing that job also drops the transaction
 * id and error code, so those two values last only as long as one job. Validation for the
 * initialization state report is delegated to RbcValidator.
 */
package onlineservices.rbc.data;

import common.system.mod4.handler.CloudJobData;
import common.system.mod4.logger.Logger;
import common.system.mod4.reports.VttlStateHolder;

import domain.backend.proto.TTRBCCOChargingStateReportV4;
import domain.backend.proto.TTRBCCTSetChargingSettingsV2;
import domain.backend.proto.TTRBCCTStartChargingV3;
import domain.backend.proto.TTRBCCTStopChargingV2;
import domain.vehicle.v1.models.EstimatedCruisingRange;
import domain.vehicle.v1.models.StatefulBool;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingProcessInformation;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateChargingOptions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcValidator;
import onlineservices.rbc.event.InitializationJob;
import onlineservices.rbc.reports.ErrorCode;

import pubsub.PubSubTopic;

/**
 * Data holder to store data across method calls.
 * CAUTION: not thread-safe implementation.
 */
public class BatteryStateData extends CloudJobData {

    private static final Logger LOG = LoggerUtil.getLogger(BatteryStateData.class);

    private Set<PubSubTopic> mEnabledPubSubTopics = Collections.unmodifiableSet(new HashSet<>());

    /**
     * Transaction id and error code belong to the current job: removeCurrentJob clears both, while
     * clearTransactionId clears only the id.
     */
    private String mTransactionId;
    private ErrorCode mErrorCode;
    private ImmediateChargingOptions mImmediateChargingOptions;
    private EstimatedCruisingRange mEstimatedCruisingRange;
    private ChargingProcessInformation mChargingProcessInformation;
    private ImmediateActions mImmediateActions;
    private Notifications mNotifications;
    /**
     * Unlike the transaction id and error code, the update reason and notifications survive
     * removeCurrentJob.
     */
    private TTRBCCOChargingStateReportV4.UpdateReason mUpdateReason;
    private ChargingPlug mChargingPlug;
    /**
     * The constructor does not set this, so getMonitorChargingBatteryData returns null until
     * setMonitorChargingBatteryData is called.
     */
    private MonitorChargingBatteryData mMonitorChargingBatteryData;
    /**
     * Created eagerly so getSetSettingsData returns an object from the start; getVttlStateHolder
     * has no setter, so its instance is never replaced.
     */
    private SetSettingsData mSetSettingsData = new SetSettingsData();
    private VttlStateHolder mVttlStateHolder = new VttlStateHolder();

    /**
     * Clamp 15 state is kept by the base class; notifications, update reason, transaction id,
     * error code and monitor data start as null.
     */
    public BatteryStateData(StatefulBool clamp15State,
                            ImmediateChargingOptions immediateChargingOptions,
                            ChargingProcessInformation chargingProcessInformation,
                            ImmediateActions immediateActions,
                            ChargingPlug chargingPlug,
                            EstimatedCruisingRange estimatedCruisingRange) {
        super(clamp15State);
        mImmediateChargingOptions = immediateChargingOptions;
        mEstimatedCruisingRange = estimatedCruisingRange;
        mChargingProcessInformation = chargingProcessInformation;
        mImmediateActions = immediateActions;
        mChargingPlug = chargingPlug;
    }

    /**
     * The log reads currentJob before the base class removes it, so it names the finished job; the
     * two job-scoped fields are reset afterwards.
     */
    @Override
    public void removeCurrentJob(Class callerClass) {
        LOG.debug("Remove current job {0} ", this.currentJob());
        super.removeCurrentJob(callerClass);
        mTransactionId = null;
        mErrorCode = null;
    }

    public BatteryStateData setTransactionId(String transactionId) {
        mTransactionId = transactionId;
        return this;
    }

    public BatteryStateData clearTransactionId() {
        mTransactionId = null;
        return this;
    }

    public BatteryStateData setErrorCode(ErrorCode errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public BatteryStateData setImmediateChargingOptions(ImmediateChargingOptions immediateChargingOptions) {
        mImmediateChargingOptions = immediateChargingOptions;
        return this;
    }

    public BatteryStateData setEstimatedCruisingRange(EstimatedCruisingRange estimatedCruisingRange) {
        mEstimatedCruisingRange = estimatedCruisingRange;
        return this;
    }

    public BatteryStateData setChargingProcessInformation(ChargingProcessInformation chargingProcessInformation) {
        mChargingProcessInformation = chargingProcessInformation;
        return this;
    }

    public BatteryStateData setImmediateActions(ImmediateActions immediateActions) {
        mImmediateActions = immediateActions;
        return this;
    }

    public BatteryStateData setNotifications(Notifications notifications) {
        mNotifications = notifications;
        return this;
    }

    public BatteryStateData setChargingPlug(ChargingPlug chargingPlug) {
        mChargingPlug = chargingPlug;
        return this;
    }

    public BatteryStateData setUpdateReason(TTRBCCOChargingStateReportV4.UpdateReason updateReason) {
        mUpdateReason = updateReason;
        return this;
    }

    public BatteryStateData setMonitorChargingBatteryData(MonitorChargingBatteryData monitorChargingBatteryData) {
        mMonitorChargingBatteryData = monitorChargingBatteryData;
        return this;
    }

    public BatteryStateData setSetSettingsData(SetSettingsData setSettingsData) {
        mSetSettingsData = setSettingsData;
        return this;
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    public ImmediateChargingOptions getImmediateChargingOptions() {
        return mImmediateChargingOptions;
    }

    public EstimatedCruisingRange getEstimatedCruisingRange() {
        return mEstimatedCruisingRange;
    }

    public ChargingProcessInformation getChargingProcessInformation() {
        return mChargingProcessInformation;
    }

    public ImmediateActions getImmediateActions() {
        return mImmediateActions;
    }

    public Notifications getNotifications() {
        return mNotifications;
    }

    public ChargingPlug getChargingPlug() {
        return mChargingPlug;
    }

    public MonitorChargingBatteryData getMonitorChargingBatteryData() {
        return mMonitorChargingBatteryData;
    }

    public VttlStateHolder getVttlStateHolder() {
        return mVttlStateHolder;
    }

    public TTRBCCOChargingStateReportV4.UpdateReason getUpdateReason() {
        return mUpdateReason;
    }

    /**
     * True only when all three validators accept; && stops at the first failure. Plug, options,
     * notifications and update reason are not checked.
     */
    public boolean areDataForInitializationStateReportValid() {
        return RbcValidator.ChargingProcessInformationValidator.isChargingProcessInformationValid(mChargingProcessInformation)
                && RbcValidator.EstimatedCruisingRangeValidator.isEstimatedCruisingRangeValid(mEstimatedCruisingRange)
                && RbcValidator.ImmediateActionsValidator.isImmediateActionsValid(mImmediateActions);
    }

    public SetSettingsData getSetSettingsData() {
        return mSetSettingsData;
    }

    /**
     * A missing clamp 15 state counts as on: null gives true, a state with value true gives true,
     * and value false gives false.
     */
    public boolean isClamp15OnOrAbsent() {
        final StatefulBool clamp15State = super.getClamp15();
        return clamp15State == null || clamp15State.getValue();
    }

    /**
     * All four checks use isInstance on the current job, so an instance of a subclass of the given
     * type also matches.
     */
    public boolean isProcessingSettingsJob() {
        return isProcessingJobOfType(TTRBCCTSetChargingSettingsV2.class);
    }

    public boolean isProcessingStartChargingJob() {
        return isProcessingJobOfType(TTRBCCTStartChargingV3.class);
    }

    public boolean isProcessingStopChargingJob() {
        return isProcessingJobOfType(TTRBCCTStopChargingV2.class);
    }

    public boolean isProcessingInitializationJob() {
        return isProcessingJobOfType(InitializationJob.class);
    }

    /**
     * An empty current job gives false before get is called, so the empty case throws no
     * exception.
     */
    private <T> boolean isProcessingJobOfType(Class<T> type) {
        return currentJob().isPresent() && type.isInstance(currentJob().get());
    }

    /**
     * Leaves out notifications, update reason, the enabled topics and the nested settings, monitor
     * and VTTL data, then appends the base class text.
     */
    @Override
    public String toString() {
        return "BatteryStateData{" +
                "transactionId='" + mTransactionId + '\'' +
                ", errorCode=" + mErrorCode +
                ", immediateChargingOptions=" + mImmediateChargingOptions +
                ", estimatedCruisingRange=" + mEstimatedCruisingRange +
                ", chargingProcessInformation=" + mChargingProcessInformation +
                ", immediateActions=" + mImmediateActions +
                ", chargingPlug=" + mChargingPlug +
                "} " + super.toString();
    }

    /**
     * Goes through the overridden removeCurrentJob, so transaction id and error code are cleared;
     * it removes whatever job is current without checking its type.
     */
    public void finishInitialization(Class callerClass) {
        LOG.info("Initialization job finished");
        removeCurrentJob(callerClass);
    }

}
