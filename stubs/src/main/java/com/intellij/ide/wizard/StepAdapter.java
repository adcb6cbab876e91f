// Stand-in for the host platform.
package com.intellij.ide.wizard;

import javax.swing.JComponent;

/** A step that does nothing on init and commit. */
public class StepAdapter implements Step {
  @Override
  public void _init() {
  }

  @Override
  public void _commit(boolean finishChosen) throws CommitStepException {
  }

  @Override
  public JComponent getComponent() {
    return null;
  }
}
