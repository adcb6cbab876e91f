// Stand-in for the host platform: the Services view.
package com.intellij.execution.services;

import com.intellij.util.messages.Topic;

/** Hears that the services of a contributor changed, so the view shows them again. */
public interface ServiceEventListener {
  Topic<ServiceEventListener> TOPIC = new Topic<>("services topic", ServiceEventListener.class);

  void handle(ServiceEvent event);

  enum EventType { RESET, SERVICE_ADDED, SERVICE_REMOVED, SERVICE_CHANGED, SERVICE_STRUCTURE_CHANGED, SERVICE_CHILDREN_CHANGED, SERVICE_GROUP_CHANGED }

  /** A change: its kind, the service it is about (none for a reset) and its contributor's class. */
  final class ServiceEvent {
    public final EventType type;
    public final Object target;
    public final Class<?> contributorClass;
    /** The service the added one goes under (none for a top-level one). */
    public final Object parent;

    private ServiceEvent(EventType type, Object target, Class<?> contributorClass, Object parent) {
      this.type = type;
      this.target = target;
      this.contributorClass = contributorClass;
      this.parent = parent;
    }

    public static ServiceEvent createEvent(EventType type, Object target, Class<?> contributorClass) {
      return new ServiceEvent(type, target, contributorClass, null);
    }

    public static ServiceEvent createResetEvent(Class<?> contributorClass) {
      return new ServiceEvent(EventType.RESET, null, contributorClass, null);
    }

    public static ServiceEvent createServiceAddedEvent(Object target, Class<?> contributorClass, Object parent) {
      return new ServiceEvent(EventType.SERVICE_ADDED, target, contributorClass, parent);
    }

    @Override
    public String toString() {
      return type + (target == null ? "" : " " + target) + " of " + contributorClass.getSimpleName();
    }
  }
}
