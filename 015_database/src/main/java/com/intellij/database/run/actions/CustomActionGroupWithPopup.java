/*
 * Base for a toolbar group that acts as a button and opens a popup when performed. The subclass
 * finds an owner object in the event and builds the popup for it on each invocation. The popup
 * opens under the toolbar button that the custom component provides, or is shown through the
 * database UI helper when no such component is recorded.
 */
package com.intellij.database.run.actions;

import com.intellij.database.util.DbUIUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.roots.ui.configuration.actions.AlignedIconWithTextAction;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CustomActionGroupWithPopup<T> extends DefaultActionGroup implements CustomComponentAction, DumbAware {
  protected CustomActionGroupWithPopup() {
    // Makes the group a popup group that is also performed as an action itself, so clicking it
    // calls actionPerformed.
    setPopup(true);
    getTemplatePresentation().setPerformGroup(true);
  }

  @Nullable
  protected abstract T getOwner(@NotNull AnActionEvent e);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    T context = getOwner(e);
    // With no owner in this event, nothing is shown.
    if (context == null) return;

    // The component is read from the presentation's client property under COMPONENT_KEY and may be
    // null.
    Component component = (Component)e.getPresentation().getClientProperty(CustomComponentAction.COMPONENT_KEY);
    JBPopup popup = getPopup(context, e.getDataContext());
    if (component == null) {
      // With no anchoring component, the helper places the popup using the event alone.
      DbUIUtil.showPopup(popup, null, e);
      return;
    }
    popup.showUnderneathOf(component);
  }

  @Override
  public @NotNull JComponent createCustomComponent(@NotNull Presentation presentation, @NotNull String place) {
    return AlignedIconWithTextAction.createCustomComponentImpl(this, presentation, place);
  }

  /**
   * Called on every invocation, so each popup is built fresh for the current owner and data
   * context.
   */
  protected abstract @NotNull JBPopup getPopup(@NotNull T owner, @NotNull DataContext dataContext);
}
