/*
 * Turns a PlugReportInput into the protobuf plug report. Three fixed lookup maps convert the
 * domain connection, lock and infrastructure enums into report enums, and each field falls back to
 * the value read from DEFAULT. The plug fields and the transaction id are filled only when a plug
 * exists. The error code is added whenever it is set, and the acknowledgement message id is added
 * in every case.
 */
package onlineservices.rbc.reports;

import static common.system.mod4.util.ProtobufFactories.createInt32ValueFromLong;
import static common.system.mod4.util.ProtobufFactories.createStringValue;
import static common.system.mod4.util.ReportDefaultValueUtils.createUtcTimestamp;
import static common.system.mod4.util.ReportDefaultValueUtils.nullsafeFromMap;

import domain.backend.proto.TTRBCCOChargingPlugReportV1;
import domain.backend.proto.TTRBCCOChargingPlugReportV1.InfrastructureState;
import domain.backend.proto.TTRBCCOChargingPlugReportV1.LockState;
import domain.backend.proto.TTRBCCOChargingPlugReportV1.PlugConnectionState;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ChargingPlug;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import onlineservices.rbc.reports.inputs.PlugReportInput;

/**
 * Builds the charging plug report from a PlugReportInput. It is used as the report mapper by
 * PlugReportSender.
 */
class PlugReportGenerator {

    /**
     * Empty report. Its enum getters give the protobuf default values that serve as fallbacks.
     */
    private static final TTRBCCOChargingPlugReportV1 DEFAULT = TTRBCCOChargingPlugReportV1.newBuilder().build();

    /**
     * Only CONNECTED and DISCONNECTED have entries; any other connection state falls back to
     * DEFAULT's value.
     */
    private static final Map<ChargingPlug.ConnectionState, PlugConnectionState> CONNECTION_STATES
            = initConnectionStates();

    /**
     * Used for both the plug lock and the flap lock, since the two share the same domain and
     * report lock enums.
     */
    private static final Map<ChargingPlug.LockState, LockState> LOCK_STATES
            = initLockStates();

    private static final Map<ChargingPlug.InfrastructureState, InfrastructureState> INFRASTRUCTURE_STATES
            = initInfrastructureStates();

    /**
     * With a null plug, the report holds only the message id and, when set, the error code.
     */
    static TTRBCCOChargingPlugReportV1 generate(PlugReportInput data) {
        ChargingPlug chargingPlug = data.getChargingPlug();

        TTRBCCOChargingPlugReportV1.Builder builder = TTRBCCOChargingPlugReportV1.newBuilder();

        // With no plug the transaction id is skipped too, even when the input holds one.
        if (chargingPlug != null) {
            Optional.ofNullable(data.getTransactionId())
                .ifPresent(transactionId -> builder.setTransactionId(createStringValue(transactionId)));
            // Each state field passes its map, the plug, its getter and the matching DEFAULT
            // value; for example, a plug lock of LOCKED becomes LOCK_STATE_LOCKED. The captured
            // time comes from createUtcTimestamp when the report is generated, not from the plug.
            builder.setPlugConnectionState(nullsafeFromMap(CONNECTION_STATES, chargingPlug,
                            ChargingPlug::getPlugConnectionState, DEFAULT.getPlugConnectionState()))
                   .setPlugLockState(nullsafeFromMap(LOCK_STATES, chargingPlug,
                            ChargingPlug::getPlugLockState, DEFAULT.getPlugLockState()))
                   .setFlapLockState(nullsafeFromMap(LOCK_STATES, chargingPlug,
                            ChargingPlug::getFlapLockState, DEFAULT.getFlapLockState()))
                   .setInfrastructureState(nullsafeFromMap(INFRASTRUCTURE_STATES, chargingPlug,
                            ChargingPlug::getInfrastructureState, DEFAULT.getInfrastructureState()))
                   .setCarCapturedTime(createUtcTimestamp());
        }
        // Sits outside the plug check, so an error code still reaches a report that has no plug;
        // its numeric id is stored as an Int32 wrapper.
        Optional.ofNullable(data.getErrorCode())
                .ifPresent(errorCode -> builder.setErrorCode(createInt32ValueFromLong(errorCode.getId())));
        // Set in every case, so even a report with no other fields carries the acknowledgement id.
        builder.setMessageId(data.getAckMessageId());

        return builder.build();
    }

    /**
     * Filled once when the class loads and wrapped unmodifiable, so later code cannot change the
     * shared static maps.
     */
    private static Map<ChargingPlug.ConnectionState, PlugConnectionState> initConnectionStates() {
        Map<ChargingPlug.ConnectionState, PlugConnectionState> map = new HashMap<>();
        map.put(ChargingPlug.ConnectionState.CONNECTED, PlugConnectionState.PLUG_CONNECTION_STATE_CONNECTED);
        map.put(ChargingPlug.ConnectionState.DISCONNECTED, PlugConnectionState.PLUG_CONNECTION_STATE_DISCONNECTED);
        return Collections.unmodifiableMap(map);
    }

    private static Map<ChargingPlug.LockState, LockState> initLockStates() {
        Map<ChargingPlug.LockState, LockState> map = new HashMap<>();
        map.put(ChargingPlug.LockState.LOCKED, LockState.LOCK_STATE_LOCKED);
        map.put(ChargingPlug.LockState.UNLOCKED, LockState.LOCK_STATE_UNLOCKED);
        return Collections.unmodifiableMap(map);
    }

    private static Map<ChargingPlug.InfrastructureState, InfrastructureState> initInfrastructureStates() {
        Map<ChargingPlug.InfrastructureState, InfrastructureState> map = new HashMap<>();
        map.put(ChargingPlug.InfrastructureState.AVAILABLE, InfrastructureState.INFRASTRUCTURE_STATE_AVAILABLE);
        map.put(ChargingPlug.InfrastructureState.NOT_AVAILABLE, InfrastructureState.INFRASTRUCTURE_STATE_NOT_AVAILABLE);
        return Collections.unmodifiableMap(map);
    }
}
