// Stand-in for the host platform: the usage-statistics sink, kept locally.
package com.intellij.host;

import com.intellij.internal.statistic.beans.MetricEvent;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.service.fus.collectors.ApplicationUsagesCollector;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the events the collectors log, in memory and in order; nothing is sent anywhere. */
public final class HostStatistics {
  /** One recorded event; state events come from polling the application collectors. */
  public record Event(String groupId, int groupVersion, String eventId, Map<String, Object> data, boolean state) {
    @Override
    public String toString() {
      return (state ? "state " : "counter ") + groupId + "/" + groupVersion + " " + eventId + " " + data;
    }
  }

  public static final ExtensionPointName<ApplicationUsagesCollector> APPLICATION_COLLECTORS =
    ExtensionPointName.create("com.intellij.statistics.applicationUsagesCollector");

  private static final List<Event> events = new CopyOnWriteArrayList<>();

  private HostStatistics() {}

  public static void record(EventLogGroup group, String eventId, Map<String, Object> data, boolean state) {
    events.add(new Event(group.getId(), group.getVersion(), eventId, Map.copyOf(data), state));
  }

  /** The events recorded so far, oldest first. */
  public static List<Event> events() {
    return new ArrayList<>(events);
  }

  /** Polls every registered application collector once and records its metrics as state events. */
  public static void collectState() {
    for (ApplicationUsagesCollector collector : APPLICATION_COLLECTORS.getExtensionList()) {
      for (MetricEvent metric : collector.getMetrics()) {
        record(collector.getGroup(), metric.getEventId(), metric.getData(), true);
      }
    }
  }

  public static final ExtensionPointName<com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector> PROJECT_COLLECTORS =
    ExtensionPointName.create("com.intellij.statistics.projectUsagesCollector");

  /** Polls every registered project collector once for the project and records its metrics as state events. */
  public static void collectProjectState(com.intellij.openapi.project.Project project) {
    for (com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector collector : PROJECT_COLLECTORS.getExtensionList()) {
      for (MetricEvent metric : collector.getMetrics(project)) {
        record(collector.getGroup(), metric.getEventId(), metric.getData(), true);
      }
    }
  }

  /** The typed command "statistics": polls the application and project collectors, then prints every recorded event. */
  public static void print(HostProject project, String argument, PrintStream out) {
    collectState();
    if (project != null) collectProjectState(project);
    events.forEach(out::println);
  }
}
