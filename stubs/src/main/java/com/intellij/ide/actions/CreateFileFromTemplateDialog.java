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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class CreateFileFromTemplateDialog extends DialogWrapper {
  private final JTextField myNameField = new JTextField(30);
  private final JLabel myNameLabel = new JLabel("Name:");
  private final JLabel myKindLabel = new JLabel("Kind:");
  private final TemplateKindCombo myKindCombo = new TemplateKindCombo();

  protected CreateFileFromTemplateDialog(Project project) {
    super(project, true);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    c.gridy = 0;
    panel.add(myNameLabel, c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panel.add(myNameField, c);
    c.gridy = 1;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    panel.add(myKindLabel, c);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    panel.add(myKindCombo, c);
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
