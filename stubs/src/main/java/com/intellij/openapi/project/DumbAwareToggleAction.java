// Stand-in for the host platform.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.ToggleAction;
import java.util.function.Supplier;

/** A toggle action that works while indexes are built. */
public abstract class DumbAwareToggleAction extends ToggleAction implements DumbAware {
  protected DumbAwareToggleAction() {}

  protected DumbAwareToggleAction(String text) {
    super(text);
  }

  protected DumbAwareToggleAction(Supplier<String> text) {
    super(text);
  }

  protected DumbAwareToggleAction(String text, String description, javax.swing.Icon icon) {
    super(text, description, icon);
  }
}
