// Stand-in for the host platform.
package com.intellij.ui;

/** The ids of the actions that select the next and the previous tab (the stand-in's tabs install no such keys, so it keeps none). */
public final class PrevNextActionsDescriptor {
  public PrevNextActionsDescriptor(String nextActionId, String prevActionId) {
  }
}
