/*
 * Routes each incoming ImmediateActions value from the vehicle to whichever job is running, after
 * dropping the provisional StartStopCharging states. A running stop-charging job or start-charging
 * job receives the value through its context handler, and an initialization job gets it applied to
 * the shared BatteryStateData before its context handler is notified. When no job is running, the
 * value feeds battery-charging monitoring: a changed value is recorded in the monitor data and a
 * BatteryChargingMonitorValuesReceivedEvent is queued to this component.
 */
package onlineservices.rbc.handler.val;

import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.START_IMMEDIATE_ACTION_RANGE;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.START_IMMEDIATE_ACTION_SOC;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.START_IMMEDIATE_ACTION_TIME;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.START_IMMEDIATE_CHARGING;
import static domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging.STOP_CHARGING;

import common.system.mod4.handler.EventHandler;
import common.system.mod4.handler.SelfSender;
import common.system.mod4.logger.Logger;

import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions;
import domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore.ImmediateActions.StartStopCharging;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import mindroid.os.Bundle;

import onlineservices.rbc.LoggerUtil;
import onlineservices.rbc.RbcBatteryStateFieldsApplier;
import onlineservices.rbc.data.BatteryStateData;
import onlineservices.rbc.data.MonitorChargingBatteryData;
import onlineservices.rbc.event.BatteryChargingMonitorValuesReceivedEvent;
import onlineservices.rbc.handler.internal.context.InitializationContextHandler;
import onlineservices.rbc.handler.internal.context.StartChargingContextHandler;
import onlineservices.rbc.handler.internal.context.StopChargingContextHandler;

public class ImmediateActionsHandler implements EventHandler<BatteryStateData>
{
	private static final Logger LOG = LoggerUtil.getLogger(ImmediateActionsHandler.class);

	private final SelfSender mSelfSender;
	private final StartChargingContextHandler mStartChargingContextHandler;
	private final StopChargingContextHandler mStopChargingContextHandler;
	private final InitializationContextHandler mInitializationContextHandler;

	/**
	 * StartStopCharging states that pass through while charging is starting or stopping; an event
	 * whose state is in this set is ignored, so only settled states reach a job or the monitor.
	 */
	private static final Set<StartStopCharging> STOP_CHARGING_PROVISIONAL_VALUES = Collections.unmodifiableSet(new HashSet<>(Arrays
			.asList(START_IMMEDIATE_CHARGING, START_IMMEDIATE_ACTION_SOC, START_IMMEDIATE_ACTION_RANGE, START_IMMEDIATE_ACTION_TIME, STOP_CHARGING)));


	public ImmediateActionsHandler(final SelfSender selfSender, final StartChargingContextHandler startChargingContextHandler,
								   final StopChargingContextHandler stopChargingContextHandler,
								   final InitializationContextHandler initializationContextHandler)
	{
		mSelfSender = selfSender;
		mStartChargingContextHandler = startChargingContextHandler;
		mStopChargingContextHandler = stopChargingContextHandler;
		mInitializationContextHandler = initializationContextHandler;
	}

	/**
	 * The event is cast without a type check, so a non-ImmediateActions event throws
	 * ClassCastException, while a null event only reaches the warning branch.
	 */
	@Override
	public void handle(final Object event, final Bundle bundle, final BatteryStateData stateData)
	{
		LOG.debug("Received an event: {0} ", event != null ? event.getClass().getSimpleName() : "null");
		final ImmediateActions immediateActions = (ImmediateActions) event;
		if (immediateActions != null && isNotProvisionalValue(immediateActions))
		{
			// The job checks run in a fixed order: stop, then initialization, then start. If flags
			// for several jobs are set, the earliest match takes the value and the others never
			// see it.
			if (stateData.isProcessingStopChargingJob())
			{
				mStopChargingContextHandler.storeImmediateActions(immediateActions, stateData);
			}
			else if (stateData.isProcessingInitializationJob())
			{
				handleInInitializationContext(immediateActions, stateData);
			}
			else if (stateData.isProcessingStartChargingJob()) {
				mStartChargingContextHandler.storeImmediateActions(immediateActions, stateData);
			} else {
				handleInMonitorBatteryChargingProcess(immediateActions, stateData);
			}
		}
		else
		{
			LOG.warn("Intermediate state of StartStopCharging. Ignoring.");
		}
	}

	private boolean isNotProvisionalValue(final ImmediateActions immediateActions)
	{
		// Only the StartStopCharging field decides; other fields of ImmediateActions play no part
		// in the filter.
		final boolean notProvisionalValues = !STOP_CHARGING_PROVISIONAL_VALUES.contains(immediateActions.getStartStopCharging());
		LOG.debug("IsNotProvisionalValue is {0} due to StartStopCharging: {1}", notProvisionalValues, immediateActions.getStartStopCharging());
		return notProvisionalValues;
	}

	/**
	 * The value is applied to stateData first because the initialization handler is passed only
	 * stateData and reads the actions from it.
	 */
	private void handleInInitializationContext(final ImmediateActions immediateActions, final BatteryStateData stateData) {
		LOG.info("Processing further initialization job in {0}", InitializationContextHandler.class.getSimpleName());
		RbcBatteryStateFieldsApplier.applyImmediateActions(immediateActions, stateData);
		mInitializationContextHandler.handleReceivedImmediateActions(stateData);
	}

	private void handleInMonitorBatteryChargingProcess(ImmediateActions immediateActions, BatteryStateData stateData) {
		// Lazily creates the monitor data so the setter below has a target on the first
		// monitor-context event.
		if (stateData.getMonitorChargingBatteryData() == null) {
			stateData.setMonitorChargingBatteryData(new MonitorChargingBatteryData());
		}
		// Compares with the value held in stateData, not the one last stored in the monitor data.
		// For example, with stateData holding null, every incoming value is stored and triggers a
		// monitor event; with stateData holding X, an incoming X is dropped.
		if (stateData.getImmediateActions() == null || !immediateActions.equals(stateData.getImmediateActions())) {
			stateData.getMonitorChargingBatteryData().setCurrentImmediateActions(immediateActions);
			mSelfSender.sendFirst(new BatteryChargingMonitorValuesReceivedEvent());
		}
	}
}
