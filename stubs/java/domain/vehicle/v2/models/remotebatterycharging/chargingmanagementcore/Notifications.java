// Stand-in for the vehicle data model: a plain value class written from its callers in src/main/java.
package domain.vehicle.v2.models.remotebatterycharging.chargingmanagementcore;

import java.util.Objects;
import java.util.Set;

public class Notifications {
    private Set<Notification> notifications;

    public Notifications() {
    }

    public Notifications(Set<Notification> notifications) {
        this.notifications = notifications;
    }

    public Set<Notification> getNotifications() {
        return notifications;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Notifications that = (Notifications) o;
        return Objects.equals(notifications, that.notifications);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(notifications);
    }

    @Override
    public String toString() {
        return "Notifications{notifications=" + notifications + '}';
    }
}
