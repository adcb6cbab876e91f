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
}
