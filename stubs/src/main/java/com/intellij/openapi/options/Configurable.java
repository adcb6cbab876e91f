// Stand-in for the host platform.
package com.intellij.openapi.options;

import javax.swing.JComponent;

/** A settings page. */
public interface Configurable {
  String getDisplayName();

  JComponent createComponent();

  default boolean isModified() {
    return false;
  }

  default void apply() throws ConfigurationException {}

  default void reset() {}

  default void disposeUIResources() {}

  default String getHelpTopic() {
    return null;
  }

  default JComponent getPreferredFocusedComponent() {
    return null;
  }

  /** A page with child pages. */
  interface Composite {
    Configurable[] getConfigurables();
  }

  /** A page that scrolls itself. */
  interface NoScroll {}

  /** A page without the margin around it. */
  interface NoMargin {}

  /** A page that shows no title of its own. */
  interface WithEpDependencies {}

  /** Pages a composite page shows, made when asked for. */
  interface VariableProjectAppLevel {
    boolean isProjectLevel();
  }
}
