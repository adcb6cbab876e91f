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
import java.awt.Point;

/** A toolbar combobox: a button showing the action's text that opens a popup of the actions the subclass lists. */
public abstract class ComboBoxAction extends AnAction implements CustomComponentAction {
  /** The actions the popup lists (none, unless the subclass lists some or makes its own popup). */
  protected DefaultActionGroup createPopupActionGroup(JComponent button, DataContext dataContext) {
    return new DefaultActionGroup();
  }

  /** Whether the button is the small (toolbar) one; this host draws one kind. */
  protected boolean isSmallVariant() {
    return true;
  }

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
    return createComboBoxButton(presentation);
  }

  protected ComboBoxButton createComboBoxButton(Presentation presentation) {
    return new ComboBoxButton(this, presentation);
  }

  /** The button: shows the action's text and, on a click, its popup under it. */
  public static class ComboBoxButton extends JButton {
    private final ComboBoxAction myAction;
    private final Presentation myPresentation;

    public ComboBoxButton(ComboBoxAction action, Presentation presentation) {
      super(presentation.getText(), presentation.getIcon());
      myAction = action;
      myPresentation = presentation;
      addActionListener(event -> createPopup(null).show(new RelativePoint(this, new Point(0, getHeight()))));
    }

    /** The presentation's text as it is now. */
    @Override
    public String getText() {
      return myPresentation == null ? super.getText() : myPresentation.getText();
    }

    /** The popup of the action's group; onDispose runs as it closes. */
    protected JBPopup createPopup(Runnable onDispose) {
      DataContext context = com.intellij.openapi.actionSystem.impl.SimpleDataContext.builder().build();
      return myAction.createActionPopup(myAction.createPopupActionGroup(this, context), context, onDispose);
    }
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
