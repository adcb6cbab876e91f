// Stand-in for the host platform: the feedback sender, which keeps each report it is given instead of sending it.
package com.intellij.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HostFeedbackSender {
  /** One report: its id and its fields. */
  public record Report(String reportId, Map<String, Object> fields, boolean forTest) {}

  private static final List<Report> reports = new CopyOnWriteArrayList<>();

  private HostFeedbackSender() {}

  public static void send(String reportId, Map<String, Object> fields, boolean forTest) {
    Report report = new Report(reportId, fields, forTest);
    reports.add(report);
    System.out.println("feedback report " + reportId + ": " + fields);
  }

  /** The reports given so far, oldest first. */
  public static List<Report> reports() {
    return new ArrayList<>(reports);
  }
}
