// Stand-in for the host platform: the view of the usages a refactoring changes.
package com.intellij.usages;

import javax.swing.JComponent;

public interface UsageView {
  /** Shows the component below the usages. */
  void setAdditionalComponent(JComponent component);
}
