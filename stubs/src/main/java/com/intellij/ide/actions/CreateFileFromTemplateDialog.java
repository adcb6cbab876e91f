// Stand-in for the host platform: a dialog that asks for a name and a kind (a combo of kinds).
package com.intellij.ide.actions;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

public class CreateFileFromTemplateDialog extends DialogWrapper {
  private final JTextField myNameField = new JTextField(30);
  private final JLabel myNameLabel = new JLabel("Name:");
  private final JLabel myKindLabel = new JLabel("Kind:");
  private final TemplateKindCombo myKindCombo = new TemplateKindCombo();

  protected CreateFileFromTemplateDialog(Project project) {
    super(project, true);
    init();
  }

  /** Laid out by the form layout (two rows of label and field), whose constraints callers take to put a field elsewhere. */
  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridLayoutManager(2, 2));
    myNameLabel.setLabelFor(myNameField);
    myKindLabel.setLabelFor(myKindCombo);
    int grow = GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW;
    panel.add(myNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    panel.add(myNameField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, grow, 0, null, null, null));
    panel.add(myKindLabel, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null));
    panel.add(myKindCombo, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, grow, 0, null, null, null));
    return panel;
  }

  public JTextField getNameField() {
    return myNameField;
  }

  public JLabel getNameLabel() {
    return myNameLabel;
  }

  public JLabel getKindLabel() {
    return myKindLabel;
  }

  public TemplateKindCombo getKindCombo() {
    return myKindCombo;
  }

  public void setTemplateKindComponentsVisible(boolean flag) {
    myKindLabel.setVisible(flag);
    myKindCombo.setVisible(flag);
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myNameField;
  }
}
