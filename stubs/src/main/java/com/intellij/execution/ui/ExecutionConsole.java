// Stand-in for the host platform.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** What a run shows for its process: a component, disposed with the run's content. */
public interface ExecutionConsole extends Disposable {
  JComponent getComponent();

  default JComponent getPreferredFocusableComponent() {
    return getComponent();
  }
}
