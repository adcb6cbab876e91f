// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** The place an action was added to a group at: an anchor and, for BEFORE and AFTER, the other action's id. */
public final class Constraints {
  public Anchor myAnchor;
  public String myRelativeToActionId;

  public Constraints(Anchor anchor, String relativeToActionId) {
    myAnchor = anchor;
    myRelativeToActionId = relativeToActionId;
  }
}
