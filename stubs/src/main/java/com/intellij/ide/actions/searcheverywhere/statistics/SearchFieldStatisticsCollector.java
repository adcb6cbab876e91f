// Stand-in for the host platform: Search Everywhere's field statistics; none are kept here, so the event stays as it is.
package com.intellij.ide.actions.searcheverywhere.statistics;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

public final class SearchFieldStatisticsCollector {
  private SearchFieldStatisticsCollector() {}

  public static @NotNull AnActionEvent wrapEventWithActionStartData(@NotNull AnActionEvent event) {
    return event;
  }
}
