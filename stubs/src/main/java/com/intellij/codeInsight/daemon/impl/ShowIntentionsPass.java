// Stand-in for the host platform.
package com.intellij.codeInsight.daemon.impl;

import java.util.ArrayList;
import java.util.List;

public final class ShowIntentionsPass {
  private ShowIntentionsPass() {}

  /** The actions collected for the intention menu, by kind. */
  public static final class IntentionsInfo {
    public final List<HighlightInfo.IntentionActionDescriptor> intentionsToShow = new ArrayList<>();
    public final List<HighlightInfo.IntentionActionDescriptor> errorFixesToShow = new ArrayList<>();
    public final List<HighlightInfo.IntentionActionDescriptor> inspectionFixesToShow = new ArrayList<>();

    /** All of them: error fixes, inspection fixes, then intentions. */
    public List<HighlightInfo.IntentionActionDescriptor> all() {
      List<HighlightInfo.IntentionActionDescriptor> result = new ArrayList<>(errorFixesToShow);
      result.addAll(inspectionFixesToShow);
      result.addAll(intentionsToShow);
      return result;
    }
  }
}
