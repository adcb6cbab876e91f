// Stand-in for the host platform: the settings of a directory (tree) diff: which columns and kinds of differences it shows, the
// caller's own options by key, and the actions the caller adds to its toolbar.
package com.intellij.ide.diff;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirDiffSettings {
  public boolean showSize = true;
  public boolean showDate = true;
  public boolean showCompareModes = true;
  public boolean enableSyncActions = true;
  /** Whether elements only on the source, only on the target, and on both but different are shown (and synchronized). */
  public boolean showNewOnSource = true;
  public boolean showNewOnTarget = true;
  public boolean showDifferent = true;
  public final Map<String, Object> customSettings = new HashMap<>();
  private final List<AnAction> myExtraActions = new ArrayList<>();

  public void addExtraAction(@NotNull AnAction action) {
    myExtraActions.add(action);
  }
}
