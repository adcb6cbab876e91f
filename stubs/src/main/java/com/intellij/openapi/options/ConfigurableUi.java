// Stand-in for the host platform: the UI of a settings page over a settings object.
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface ConfigurableUi<S> {
  void reset(S settings);

  boolean isModified(S settings);

  void apply(S settings) throws ConfigurationException;

  JComponent getComponent();
}
