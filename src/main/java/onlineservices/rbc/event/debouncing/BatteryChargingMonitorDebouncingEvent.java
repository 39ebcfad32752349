/*
 * Single-instance event whose getId always returns one fixed removable-event id, so every place
 * that uses INSTANCE shares that same identity.
 */
package onlineservices.rbc.event.debouncing;

import static common.system.mod4.mindroid.RemovableEventsUniqueId.RBC_CHARGING_MONITOR_DEBOUNCING_TIMEOUT_EVENT_ID;

import common.system.mod4.mindroid.RemovableEvent;
import common.system.mod4.mindroid.RemovableEventsUniqueId;

public enum BatteryChargingMonitorDebouncingEvent implements RemovableEvent {

  INSTANCE;

  @Override
  public RemovableEventsUniqueId getId() {
    return RBC_CHARGING_MONITOR_DEBOUNCING_TIMEOUT_EVENT_ID;
  }
}
