// Stand-in for the host platform.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.impl.PresentationFactory;

import java.util.ArrayList;
import java.util.List;

/** The entries of an action popup and what choosing one does. */
public class ActionPopupStep {
  private final List<ActionItem> values;
  private final DataContext context;
  private final String place;
  private final PresentationFactory presentationFactory;

  public ActionPopupStep(List<ActionItem> values, DataContext context, String place, PresentationFactory presentationFactory) {
    this.values = new ArrayList<>(values);
    this.context = context;
    this.place = place;
    this.presentationFactory = presentationFactory;
  }

  public List<ActionItem> getValues() {
    return values;
  }

  public PresentationFactory getPresentationFactory() {
    return presentationFactory;
  }

  /**
   * Updates each child of the group and lists the visible ones (the disabled ones too when the options say so); the
   * children of a group that is not a popup are listed in its place.
   */
  public static List<ActionItem> createActionItems(ActionGroup group, DataContext context, String place,
                                                   PresentationFactory presentationFactory, ActionPopupOptions options) {
    List<ActionItem> items = new ArrayList<>();
    for (AnAction child : group.getChildren(event(group, context, place, presentationFactory))) {
      if (child instanceof Separator) continue;
      AnActionEvent e = event(child, context, place, presentationFactory);
      child.update(e);
      Presentation p = e.getPresentation();
      if (!p.isVisible() || (!p.isEnabled() && !options.showDisabledActions())) continue;
      if (child instanceof ActionGroup g && !g.isPopup()) items.addAll(createActionItems(g, context, place, presentationFactory, options));
      else items.add(new ActionItem(child, p.getText(), p.isEnabled()));
    }
    return items;
  }

  /** Runs the chosen entry's action, when it is enabled. */
  public void perform(ActionItem item) {
    AnActionEvent e = event(item.getAction(), context, place, presentationFactory);
    item.getAction().update(e);
    if (e.getPresentation().isEnabledAndVisible()) item.getAction().actionPerformed(e);
  }

  private static AnActionEvent event(AnAction action, DataContext context, String place, PresentationFactory factory) {
    return new AnActionEvent(null, context, place, factory.getPresentation(action), ActionManager.getInstance(), 0);
  }
}
