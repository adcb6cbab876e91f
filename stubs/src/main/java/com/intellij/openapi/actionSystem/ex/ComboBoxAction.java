// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.PresentationFactory;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.popup.ActionPopupOptions;
import com.intellij.ui.popup.PopupFactoryImpl;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.awt.Component;
import java.awt.Point;

/** A toolbar combobox: a button showing the action's text that opens a popup of the actions the subclass lists. */
public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {
  protected abstract DefaultActionGroup createPopupActionGroup(JComponent button, DataContext dataContext);

  protected JBPopup createActionPopup(DefaultActionGroup group, DataContext context, Runnable disposeCallback) {
    ActionPopupOptions options = ActionPopupOptions.create(false, false, true, false, -1, false, null);
    return new PopupFactoryImpl.ActionGroupPopup(null, null, group, context, ActionPlaces.POPUP, new PresentationFactory(), options,
                                                 disposeCallback);
  }

  /** Opens the popup under the button the event came from (or under a new button). */
  @Override
  public void actionPerformed(AnActionEvent e) {
    JComponent button = e.getInputEvent() != null && e.getInputEvent().getSource() instanceof JComponent c ? c : new JButton();
    JBPopup popup = createActionPopup(createPopupActionGroup(button, e.getDataContext()), e.getDataContext(), null);
    popup.show(new RelativePoint(button, new Point(0, button.getHeight())));
  }

  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    JButton button = new JButton(presentation.getText(), presentation.getIcon());
    button.addActionListener(event -> {
      DataContext context = com.intellij.openapi.actionSystem.impl.SimpleDataContext.builder().build();
      createActionPopup(createPopupActionGroup(button, context), context, null).show(new RelativePoint((Component)event.getSource(), new Point(0, button.getHeight())));
    });
    return button;
  }

  @Override
  public void updateCustomComponent(JComponent component, Presentation presentation) {
    if (component instanceof JButton button) {
      button.setText(presentation.getText());
      button.setIcon(presentation.getIcon());
      button.setToolTipText(presentation.getDescription());
      button.setVisible(presentation.isVisible());
      button.setEnabled(presentation.isEnabled());
    }
  }
}
