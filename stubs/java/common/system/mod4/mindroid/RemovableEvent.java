// Stand-in for the platform library's removable event: a delayed event that can be taken back by its id.
package common.system.mod4.mindroid;

public interface RemovableEvent {

    RemovableEventsUniqueId getId();
}
