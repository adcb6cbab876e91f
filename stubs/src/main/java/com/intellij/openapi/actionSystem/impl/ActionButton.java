// Stand-in for the host platform: a button of an action: shows its presentation's icon; a click updates the action and
// runs it with the data context of the button.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionButtonComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.actionSystem.ex.ActionButtonLook;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ActionButton extends JComponent implements ActionButtonComponent, com.intellij.openapi.actionSystem.AnActionHolder {
  public static final Key<com.intellij.ide.HelpTooltip> CUSTOM_HELP_TOOLTIP = Key.create("CUSTOM_HELP_TOOLTIP");
  protected final Presentation myPresentation;
  protected final AnAction myAction;
  protected final String myPlace;
  private final Dimension myMinimumSize;
  private ActionButtonLook myLook = ActionButtonLook.SYSTEM_LOOK;
  private boolean myRollover;
  private boolean myPressed;

  public ActionButton(AnAction action, Presentation presentation, String place, Dimension minimumSize) {
    myAction = action;
    myPresentation = presentation != null ? presentation : action.getTemplatePresentation().clone();
    myPlace = place;
    myMinimumSize = minimumSize;
    setToolTipText(myPresentation.getText());
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        myRollover = true;
        repaint();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        myRollover = false;
        repaint();
      }

      @Override
      public void mousePressed(MouseEvent e) {
        myPressed = true;
        repaint();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        myPressed = false;
        if (isEnabled() && contains(e.getPoint())) click();
        repaint();
      }
    });
  }

  public AnAction getAction() {
    return myAction;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }

  protected DataContext getDataContext() {
    DataContext own = DataManager.getInstance().getDataContext(this);
    // a toolbar's target component answers what the button's place doesn't
    ActionToolbarImpl toolbar = (ActionToolbarImpl)javax.swing.SwingUtilities.getAncestorOfClass(ActionToolbarImpl.class, this);
    JComponent target = toolbar == null ? null : toolbar.getTargetComponent();
    if (target == null) return own;
    DataContext targets = DataManager.getInstance().getDataContext(target);
    return dataId -> {
      Object value = own.getData(dataId);
      return value != null ? value : targets.getData(dataId);
    };
  }

  private AnActionEvent event() {
    return AnActionEvent.createFromAnAction(myAction, null, myPlace, getDataContext());
  }

  /** Updates the presentation from the action. */
  public void update() {
    AnActionEvent e = event();
    myAction.update(e);
    Presentation p = e.getPresentation();
    myPresentation.setEnabled(p.isEnabled());
    myPresentation.setVisible(p.isVisible());
    setEnabled(p.isEnabled());
    setVisible(p.isVisible());
    updateIcon();
  }

  public void updateIcon() {
    repaint();
  }

  /** Runs the action, as a click does. */
  public void click() {
    AnActionEvent e = event();
    myAction.update(e);
    if (e.getPresentation().isEnabled()) myAction.actionPerformed(e);
    update();
  }

  public void setLook(ActionButtonLook look) {
    myLook = look == null ? ActionButtonLook.SYSTEM_LOOK : look;
    repaint();
  }

  public boolean isSelected() {
    return Toggleable.isSelected(myPresentation);
  }

  public Icon getIcon() {
    Icon icon = isEnabled() ? myPresentation.getIcon() : myPresentation.getDisabledIcon();
    return icon != null ? icon : myPresentation.getIcon();
  }

  @Override
  public int getPopState() {
    if (myPressed) return PUSHED;
    if (isSelected()) return SELECTED;
    return myRollover && isEnabled() ? POPPED : NORMAL;
  }

  @Override
  public Dimension getPreferredSize() {
    Icon icon = getIcon();
    int w = icon == null ? 16 : icon.getIconWidth() + 6, h = icon == null ? 16 : icon.getIconHeight() + 6;
    return new Dimension(Math.max(w, myMinimumSize.width), Math.max(h, myMinimumSize.height));
  }

  @Override
  protected void paintComponent(Graphics g) {
    int state = getPopState();
    myLook.paintBackground(g, this, state);
    myLook.paintBorder(g, this, state);
    Icon icon = getIcon();
    if (icon != null) icon.paintIcon(this, g, (getWidth() - icon.getIconWidth()) / 2, (getHeight() - icon.getIconHeight()) / 2);
  }
}
