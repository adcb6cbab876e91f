// Stand-in for the host platform.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings page. */
public interface Configurable {
  String getDisplayName();

  JComponent createComponent();
}
