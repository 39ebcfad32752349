/*
 * Scans incoming vehicle Notifications for a charging-failure value and acts on it according to
 * the current job. In a start-charging job, a matching failure is turned into an error report, and
 * an aborted-start notification also removes the current job. In an initialization job, the
 * failure's mapped error code is stored in BatteryStateData. Otherwise, the whole notification set
 * is compared with the previously known one, and only a change is stored in the monitor data and
 * announced with a BatteryChargingMonitorValuesReceivedEvent.
 */
package onlineservices.rbc.handler.val;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notification.Value;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.Notifications;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.MonitorChargingBatteryData;
import onlineservices.rbc.event.BatteryChargingMonitorValuesReceivedEvent;
import onlineservices.rbc.reports.ErrorCode;
import onlineservices.rbc.reports.ReportSender;

public class NotificationHandler implements EventHandler<BatteryStateData>
{
	private static final Logger LOG = LoggerUtil.getLogger(NotificationHandler.class);
	private final ReportSender mReportSender;
	private final SelfSender mSelfSender;
	/**
	 * Notification values that count as a charging error. Any other value is ignored by
	 * findRbcError, but it still takes part in the monitor-context set comparison.
	 */
	private static final Set<Value> RBC_ERROR_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			Value.FAILED_BY_SUPPLY_VOLTAGE, Value.FAILED_BY_GENERAL_ERROR, Value.FAILED_BY_ELECTRIC_PARK_BRAKE,
			Value.FAILED_CHARGE_PLUG, Value.FAILED_BY_BATTERY_TEMPERATURE, Value.FAILED_BY_OVERTEMPERATURE_OF_CHARGING_SOCKET,
			Value.FAILED_DUE_TO_LOW_CHARGING_EFFICIENCY, Value.FAILED_DUE_TO_CHARGING_INFRASTRUCTURE,
			Value.PNC_NO_VALID_CONTRACT, Value.PNC_CONTRACT_OUT_OF_DATE, Value.PNC_GENERAL_CONTRACT_ERROR, Value.PNC_NO_VALID_CONTRACT_AT_THIS_EVSE)));


	public NotificationHandler(final ReportSender reportSender, final SelfSender selfSender)
	{
		mReportSender = reportSender;
		mSelfSender = selfSender;
	}

	@Override
	public void handle(final Object event, final Bundle bundle, final BatteryStateData stateData)
	{
		final Notifications notifications = (Notifications) event;
		// A null event is tolerated here because getNotificationSet maps null to an empty set,
		// yielding no error. A non-Notifications event fails at the cast above.
		final Notification rbcError = findRbcError(notifications);
		LOG.info("Received notification {0}, which is converted to error code {1}", rbcError);
		// The start-charging check comes before the initialization check, so the start context
		// wins when both are flagged.
		if (stateData.isProcessingStartChargingJob())
		{
			LOG.info("Handling in start charging context.");
			if (rbcError != null)
			{
				handleInStartBatteryChargingContext(rbcError, stateData);
			}
			else
			{
				LOG.warn("RbcError is null. Ignoring.");
			}
		}
		else if (stateData.isProcessingInitializationJob())
		{
			LOG.info("Handling in initialization context, notification: {0}, aborting.", rbcError);
			// Sets the error code only when a failure was found and ErrorCode maps it. Otherwise
			// stateData stays unchanged.
			Optional.ofNullable(rbcError).flatMap(ErrorCode::forNotification).ifPresent(stateData::setErrorCode);
		} else {
			LOG.info("Handling in monitor context.");
			handleInBatteryChargingMonitorContext(notifications, stateData);
		}

	}

	private void handleInBatteryChargingMonitorContext(Notifications notifications, BatteryStateData batteryStateData) {
		if (batteryStateData.getMonitorChargingBatteryData() == null) {
			batteryStateData.setMonitorChargingBatteryData(new MonitorChargingBatteryData());
		}

		// Uses the monitor's own last notifications when present, falling back to those in
		// stateData for the first monitor-context comparison.
		final Notifications previousNotifications = batteryStateData.getMonitorChargingBatteryData().getCurrentNotifications().orElseGet(batteryStateData::getNotifications);

		final Set<Notification> previousNotificationSet = getNotificationSet(previousNotifications);
		final Set<Notification> incomingNotificationSet = getNotificationSet(notifications);

		// Set equality ignores order, and null counts as empty. For example, a previous null and
		// an incoming empty set compare equal, so no event is sent.
		if (previousNotificationSet.equals(incomingNotificationSet)) {
			LOG.debug("No change in notifications - Ignoring.");
		} else {
			LOG.debug("Change in notifications - Sending event.");
			batteryStateData.getMonitorChargingBatteryData().setCurrentNotifications(notifications);
			mSelfSender.sendFirst(new BatteryChargingMonitorValuesReceivedEvent());
		}
	}

	/**
	 * Returns an empty set both for null Notifications and for a null inner set, so callers can
	 * iterate and compare without null checks.
	 */
	private Set<Notification> getNotificationSet(Notifications previousNotifications) {
		return Optional.ofNullable(previousNotifications)
				.map(Notifications::getNotifications)
				.orElse(Collections.emptySet());
	}

	private void handleInStartBatteryChargingContext(final Notification notification, BatteryStateData stateData)
	{
		LOG.debug("Notification received, sending error report");

		// The report is sent only when ErrorCode has a mapping for this notification; an unmapped
		// failure sends nothing.
		ErrorCode.forNotification(notification).ifPresent(errorCode -> mReportSender.errorReport().send(stateData, errorCode));

		// Independent of the report above: an aborted start removes the current job even when no
		// error code was mapped.
		if(notification.getAdditionalInformation() == Notification.AdditionalInformation.ABORTED_START) {
			stateData.removeCurrentJob(getClass());
		}
	}

	/**
	 * Returns the first notification, in the set's iteration order, whose value is a listed error,
	 * or null when there is none. With several matches, which one is returned depends on that
	 * order.
	 */
	private Notification findRbcError(final Notifications notifications)
	{
		for (Notification notification : getNotificationSet(notifications))
		{
			if (RBC_ERROR_VALUES.contains(notification.getValue()))
			{
				return notification;
			}
		}
		return null;
	}
}
