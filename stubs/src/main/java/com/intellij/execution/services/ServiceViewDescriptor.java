// Stand-in for the host platform: the Services view.
package com.intellij.execution.services;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import javax.swing.JComponent;

/** How the Services view shows a node: its text and icon, the content beside the tree, its actions. */
public interface ServiceViewDescriptor {
  ItemPresentation getPresentation();

  default String getId() {
    return getPresentation().getPresentableText();
  }

  default JComponent getContentComponent() {
    return null;
  }

  default ActionGroup getPopupActions() {
    return null;
  }

  default ActionGroup getToolbarActions() {
    return null;
  }

  /** The text and icon of the content's title; the node's own by default. */
  default ItemPresentation getContentPresentation() {
    return getPresentation();
  }

  /** The presentation in a given state of the view; the node's own by default. */
  default ItemPresentation getCustomPresentation(ServiceViewOptions options, ServiceViewItemState state) {
    return getPresentation();
  }

  /** What removing the node does; none when it cannot be removed. */
  default Runnable getRemover() {
    return null;
  }

  default boolean isVisible() {
    return true;
  }

  /** Where the node leads on a double click or Jump to Source; none by default. */
  default com.intellij.pom.Navigatable getNavigatable() {
    return null;
  }
}
