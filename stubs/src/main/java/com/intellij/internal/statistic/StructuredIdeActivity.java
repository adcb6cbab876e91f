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
    finished(java.util.List::of);
  }

  /** Records the finish with the fields the supplier gives, besides the time it took; a second finish records nothing. */
  public synchronized void finished(java.util.function.Supplier<? extends java.util.List<? extends com.intellij.internal.statistic.eventLog.events.EventPair<?>>> fields) {
    if (myFinished) return;
    myFinished = true;
    java.util.Map<String, Object> data = new java.util.HashMap<>();
    for (com.intellij.internal.statistic.eventLog.events.EventPair<?> pair : fields.get()) add(data, pair);
    data.put("duration_ms", (System.nanoTime() - myStart) / 1_000_000);
    com.intellij.host.HostStatistics.record(myGroup, myId + ".finished", data, false);
  }

  /** Records a stage of the activity with the fields the supplier gives. */
  public StructuredIdeActivity stageStarted(com.intellij.internal.statistic.eventLog.events.VarargEventId stage,
                                            java.util.function.Supplier<? extends java.util.List<? extends com.intellij.internal.statistic.eventLog.events.EventPair<?>>> fields) {
    stage.log(fields.get());
    return this;
  }

  private static <T> void add(java.util.Map<String, Object> data, com.intellij.internal.statistic.eventLog.events.EventPair<T> pair) {
    pair.field().addData(data, pair.data());
  }
}
