// Stand-in for the host platform.
package com.intellij.ide.wizard;

import javax.swing.Icon;
import javax.swing.JComponent;

/** One page of a wizard: made ready when shown (_init), its input taken when left (_commit). */
public interface Step {
  void _init();

  void _commit(boolean finishChosen) throws CommitStepException;

  JComponent getComponent();

  default JComponent getPreferredFocusedComponent() {
    return null;
  }

  default Icon getIcon() {
    return null;
  }
}
