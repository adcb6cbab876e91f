// Stand-in for the host platform.
package com.intellij.internal.statistic;

import com.intellij.internal.statistic.eventLog.EventLogGroup;

/** A started activity; its finish is recorded once, with the time it took. */
public final class StructuredIdeActivity {
  private final EventLogGroup myGroup;
  private final String myId;
  private final long myStart = System.nanoTime();
  private boolean myFinished;

  StructuredIdeActivity(EventLogGroup group, String id) {
    myGroup = group;
    myId = id;
  }

  public synchronized void finished() {
    if (myFinished) return;
    myFinished = true;
    com.intellij.host.HostStatistics.record(myGroup, myId + ".finished",
                                            java.util.Map.<String, Object>of("duration_ms", (System.nanoTime() - myStart) / 1_000_000), false);
  }
}
