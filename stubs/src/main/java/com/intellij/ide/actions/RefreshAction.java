// Stand-in for the host platform.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CommonShortcuts;
import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.function.Supplier;

/** An action that refreshes a view; its shortcut is Rerun's. */
public abstract class RefreshAction extends AnAction implements DumbAware {
  protected RefreshAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  /** Makes the rerun shortcut run the action while the component has the focus. */
  public void registerShortcutOn(JComponent component) {
    registerCustomShortcutSet(CommonShortcuts.getRerun(), component);
  }
}
