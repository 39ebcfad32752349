/*
 * Handles clamp-15 events for the battery state by delegating debouncing to Clamp15Helper, passing
 * itself as the Clamp15Generalizer. The helper's return value is kept as the debouncing-ongoing
 * flag. sendReport chooses its reports from the clamp-15 state in BatteryStateData: off sends the
 * plug, settings and state reports with SEND_ALWAYS, while on sends only a state report.
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.handler.helpers.Clamp15Generalizer;
import common.system.mod4.handler.helpers.Clamp15Helper;
import common.system.mod4.logger.Logger;
import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.reports.SendMode;

import domain.backend.proto.TTRBCCOChargingStateReportV4;

import java.time.Duration;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.constants.TimeoutConstants;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.event.debouncing.Clamp15DebouncingTimeoutEvent;
import onlineservices.rbc.event.debouncing.Clamp15LastReportSentEvent;
import onlineservices.rbc.reports.ReportSender;

public class Clamp15Handler implements Clamp15Generalizer<BatteryStateData>, EventHandler<BatteryStateData> {


    private static final Logger LOG = LoggerUtil.getLogger( Clamp15Handler.class );
    /**
     * Holds the result of the most recent handleDebouncing call; false until the first event
     * arrives.
     */
    private boolean mDebouncingOngoing = false;
    private final ReportSender mReportSender;
    private final SelfSender mSelfSender;
    private Clamp15Helper<BatteryStateData> clamp15Helper = new Clamp15Helper();

    public Clamp15Handler( ReportSender reportSender , SelfSender selfSender ) {
        mReportSender = reportSender;
        mSelfSender = selfSender;
    }

    @Override
    public void handle( Object event , Bundle receivedEventExtras , BatteryStateData stateData ) {
        // Every event is passed to the helper as is; this handler does no type check of its own.
        mDebouncingOngoing = clamp15Helper.handleDebouncing( event , stateData , this );
    }

    public boolean isDebouncingOngoing() {
        return mDebouncingOngoing;
    }

    /**
     * The debouncing and last-report events are shared singleton instances, and the two durations
     * below come from TimeoutConstants.
     */
    public RemovableEvent getDebouncingTimeoutEvent() {
        return Clamp15DebouncingTimeoutEvent.INSTANCE;
    }

    public RemovableEvent getLastReportSentEvent() {
        return Clamp15LastReportSentEvent.INSTANCE;
    }

    public Duration getDebouncingTimeout() {
        return TimeoutConstants.CLAMP15_DEBOUNCING_TIMEOUT;
    }

    public Duration getLastReportSentTimeout() {
        return TimeoutConstants.CLAMP15_LAST_REPORT_SENT_TIMEOUT;
    }

    @Override
    public void sendReport( BatteryStateData batteryStateData ) {
        // Transaction id and error code are cleared before any report is sent, so the state
        // carries neither. They are cleared even when clamp 15 is neither off nor on and nothing
        // is sent.
        batteryStateData.setTransactionId( null );
        batteryStateData.setErrorCode( null );

        if ( clamp15Helper.isClamp15SetToOff( batteryStateData ) ) {

            LOG.debug( "Sending plug, settings and state reports." );
            mReportSender.plugReport().send( batteryStateData , SendMode.SEND_ALWAYS );
            mReportSender.settingsReport().send( batteryStateData , SendMode.SEND_ALWAYS );
            // The update reason is set after the plug and settings reports and just before the
            // state report.
            batteryStateData.setUpdateReason( TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CLAMP15_OFF );
            mReportSender.stateReport().send( batteryStateData , SendMode.SEND_ALWAYS );
        } else if ( clamp15Helper.isClamp15SetToOn( batteryStateData ) ) {

            LOG.debug( "Sending state report." );
            batteryStateData.setUpdateReason( TTRBCCOChargingStateReportV4.UpdateReason.UPDATE_REASON_CLAMP15_ON );
            // Uses the send overload without a SendMode, unlike the SEND_ALWAYS used in the off
            // branch.
            mReportSender.stateReport().send( batteryStateData );
        }
    }

    public SelfSender getSelfSender() {
        return mSelfSender;
    }
}
