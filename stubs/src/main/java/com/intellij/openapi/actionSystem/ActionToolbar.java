// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import java.awt.Dimension;

public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);

  /** The toolbar's component. */
  default javax.swing.JComponent getComponent() {
    return null;
  }

  /** The component the toolbar's actions take their data from. */
  default void setTargetComponent(javax.swing.JComponent component) {
  }

  default javax.swing.JComponent getTargetComponent() {
    return null;
  }

  default void updateActionsImmediately() {
  }

  default java.util.concurrent.Future<?> updateActionsAsync() {
    updateActionsImmediately();
    return java.util.concurrent.CompletableFuture.completedFuture(null);
  }

  default void setReservePlaceAutoPopupIcon(boolean reserve) {
  }

  default void setLayoutStrategy(com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy strategy) {
  }

  default void setMinimumButtonSize(Dimension size) {
  }

  default void setMiniMode(boolean minimalMode) {
  }

  default void setForceMinimumSize(boolean force) {
  }

  default java.util.List<AnAction> getActions() {
    return java.util.List.of();
  }

  /** The toolbar the component is in (or is), or null. */
  static ActionToolbar findToolbarBy(java.awt.Component component) {
    for (java.awt.Component c = component; c != null; c = c.getParent()) {
      if (c instanceof ActionToolbar toolbar) return toolbar;
    }
    return null;
  }

  /** The data context of the actions of the toolbar of the component (its target component's). */
  static DataContext getDataContextFor(java.awt.Component component) {
    ActionToolbar toolbar = findToolbarBy(component);
    java.awt.Component target = toolbar != null && toolbar.getTargetComponent() != null ? toolbar.getTargetComponent() : component;
    return com.intellij.ide.DataManager.getInstance().getDataContext(target);
  }
}
