// Stand-in for the host platform: File | Invalidate Caches.
package com.intellij.ide.actions;

import com.intellij.ide.caches.CachesInvalidator;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.LinkedHashMap;
import java.util.Map;

/** Asks which optional caches to clear (a check box for each visible optional invalidator), then runs the chosen ones and the others. */
public class InvalidateCachesAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Map<CachesInvalidator, JCheckBox> optional = new LinkedHashMap<>();
    for (CachesInvalidator invalidator : CachesInvalidator.EP_NAME.getExtensionList()) {
      Boolean checked = invalidator.optionalCheckboxDefaultValue();
      if (checked != null && invalidator.isVisible()) optional.put(invalidator, new JCheckBox(invalidator.getDescription(), checked));
    }
    DialogWrapper dialog = new DialogWrapper(e.getProject()) {
      {
        setTitle("Invalidate Caches");
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        optional.values().forEach(panel::add);
        return panel;
      }
    };
    if (!dialog.showAndGet()) return;
    for (CachesInvalidator invalidator : CachesInvalidator.EP_NAME.getExtensionList()) {
      JCheckBox box = optional.get(invalidator);
      if (invalidator.optionalCheckboxDefaultValue() == null || box != null && box.isSelected()) invalidator.invalidateCaches();
    }
  }
}
