// Stand-in for the host platform.
package com.intellij.ui;

/** The ids of the actions that select the next and the previous tab. */
public final class PrevNextActionsDescriptor {
  private final String myNextActionId;
  private final String myPrevActionId;

  public PrevNextActionsDescriptor(String nextActionId, String prevActionId) {
    myNextActionId = nextActionId;
    myPrevActionId = prevActionId;
  }

  public String getNextActionId() {
    return myNextActionId;
  }

  public String getPrevActionId() {
    return myPrevActionId;
  }
}
