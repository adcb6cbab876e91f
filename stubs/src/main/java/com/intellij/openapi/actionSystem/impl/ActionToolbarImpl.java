// Stand-in for the host platform: a toolbar: a button for each action of a group (updated from the actions), in a row or column.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String myPlace;
  private final ActionGroup myGroup;
  private final boolean myHorizontal;
  private JComponent myTargetComponent;
  private PresentationFactory myPresentationFactory;

  public ActionToolbarImpl(String place, ActionGroup actionGroup, boolean horizontal) {
    myPlace = place;
    myGroup = actionGroup;
    myHorizontal = horizontal;
    setLayout(new BoxLayout(this, horizontal ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
    updateActionsImmediately();
  }

  protected PresentationFactory createPresentationFactory() {
    return new PresentationFactory();
  }

  public PresentationFactory getPresentationFactory() {
    if (myPresentationFactory == null) myPresentationFactory = createPresentationFactory();
    return myPresentationFactory;
  }

  public String getPlace() {
    return myPlace;
  }

  public ActionGroup getActionGroup() {
    return myGroup;
  }

  public JComponent getComponent() {
    return this;
  }

  public void setTargetComponent(JComponent component) {
    myTargetComponent = component;
  }

  public JComponent getTargetComponent() {
    return myTargetComponent;
  }

  /** Makes the buttons again from the group's actions. */
  public void updateActionsImmediately() {
    removeAll();
    for (AnAction action : myGroup.getChildren(null)) {
      if (action instanceof Separator) {
        add(new JSeparator(myHorizontal ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL));
        continue;
      }
      if (action instanceof CustomComponentAction custom) {
        JComponent c = custom.createCustomComponent(getPresentationFactory().getPresentation(action), myPlace);
        if (c != null) {
          add(c);
          continue;
        }
      }
      ActionButton button = new ActionButton(action, getPresentationFactory().getPresentation(action), myPlace, DEFAULT_MINIMUM_BUTTON_SIZE);
      add(button);
      button.update();
      getPresentationFactory().postProcessPresentation(action, button.getPresentation());
      button.setEnabled(button.getPresentation().isEnabled());
    }
    revalidate();
    repaint();
  }

  public void setReservePlaceAutoPopupIcon(boolean reserve) {}

  public void setMiniMode(boolean minimalMode) {}

  public void setForceMinimumSize(boolean force) {}

  public void setLayoutStrategy(com.intellij.openapi.actionSystem.toolbarLayout.ToolbarLayoutStrategy strategy) {}
}
