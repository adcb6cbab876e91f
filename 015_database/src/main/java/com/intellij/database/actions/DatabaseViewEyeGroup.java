package com.intellij.database.actions;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ex.CustomComponentAction;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JComponent;
import java.awt.Point;

/** The explorer toolbar's view options, shown as one button that opens the group's popup under itself. */
public class DatabaseViewEyeGroup extends DefaultActionGroup implements CustomComponentAction {
  @Override
  public JComponent createCustomComponent(Presentation presentation, String place) {
    return new EyeButton(this, presentation);
  }

  public static final class EyeButton extends JButton {
    EyeButton(@NotNull ActionGroup group, @NotNull Presentation presentation) {
      super(presentation.getIcon());
      setToolTipText(presentation.getText());
      addActionListener(e -> JBPopupFactory.getInstance()
        .createActionGroupPopup(null, group, DataManager.getInstance().getDataContext(this), JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
        .showUnderneathOf(this));
    }

    /** Where the group's popup opens on the screen: under the button. */
    public @NotNull Point getGroupPopupLocation() {
      Point point = getLocationOnScreen();
      point.y += getHeight();
      return point;
    }
  }
}
