// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarComponent;
import com.intellij.openapi.editor.toolbar.floating.FloatingToolbarProvider;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A provider's toolbar over an editor: one component per action of its group (the action's own component for a
 * custom-component action). It appears showingTime ms after scheduleShow and goes hidingTime ms after scheduleHide;
 * each change of visibility is printed.
 */
public final class HostFloatingToolbar extends JPanel implements FloatingToolbarComponent {
  private static final String PLACE = "EditorFloatingToolbar";
  private final FloatingToolbarProvider provider;
  private final DataContext dataContext;
  private final Editor editor;
  private final List<Object[]> items = new ArrayList<>();
  private Timer pending;

  public HostFloatingToolbar(FloatingToolbarProvider provider, DataContext dataContext, Editor editor) {
    super(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    this.provider = provider;
    this.dataContext = dataContext;
    this.editor = editor;
    putClientProperty(DataContext.class, dataContext);
    AnAction[] actions = provider.getActionGroup().getChildren(AnActionEvent.createFromDataContext(PLACE, null, dataContext));
    for (AnAction action : actions) {
      Presentation presentation = action.getTemplatePresentation().clone();
      JComponent component = action instanceof CustomComponentAction custom
                             ? custom.createCustomComponent(presentation, PLACE)
                             : new ActionButtonWithText(action, presentation, PLACE, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
      items.add(new Object[]{action, presentation, component});
      add(component);
    }
    super.setVisible(false);
  }

  @Override
  public void scheduleShow() {
    later(provider.getShowingTime(), true);
  }

  @Override
  public void scheduleHide() {
    later(provider.getHidingTime(), false);
  }

  @Override
  public void hideImmediately() {
    if (pending != null) pending.stop();
    setShown(false);
  }

  private void later(int delayMs, boolean shown) {
    if (pending != null) pending.stop();
    pending = new Timer(delayMs, e -> setShown(shown));
    pending.setRepeats(false);
    pending.start();
  }

  private void setShown(boolean shown) {
    if (shown) updateActions();
    if (shown == isVisible()) return;
    setVisible(shown);
    revalidate();
    repaint();
    System.out.println("floating toolbar " + (shown ? "shown" : "hidden") + " over " + editor + (shown ? ": " + texts() : ""));
  }

  private void updateActions() {
    for (Object[] item : items) {
      AnAction action = (AnAction)item[0];
      Presentation presentation = (Presentation)item[1];
      action.update(AnActionEvent.createFromDataContext(PLACE, presentation, dataContext));
      if (action instanceof CustomComponentAction custom) custom.updateCustomComponent((JComponent)item[2], presentation);
    }
  }

  /** The texts of the actions shown, in order. */
  public String texts() {
    return items.stream().map(item -> String.valueOf(((Presentation)item[1]).getText())).collect(Collectors.joining(", "));
  }
}
