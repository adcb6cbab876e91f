// Stand-in for the host platform.
package com.intellij.execution.ui;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.util.execution.ParametersListUtil;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of what a configuration gives its program: arguments, working directory, environment variables (written
 * NAME=VALUE;NAME=VALUE) and whether the program also gets the environment of this program.
 */
public class CommonProgramParametersPanel extends JPanel {
  protected final JTextField myProgramParametersField = new com.intellij.ui.components.JBTextField();
  protected final JTextField myWorkingDirectoryField = new JTextField();
  protected final JTextField myEnvironmentVariablesField = new JTextField();
  protected final JCheckBox myPassParentEnvsBox = new JCheckBox("Include system environment variables", true);
  private int row;

  /** The arguments' field with its label, as subclasses place it. */
  protected com.intellij.openapi.ui.LabeledComponent<com.intellij.ui.RawCommandLineEditor> myProgramParametersComponent;

  public CommonProgramParametersPanel() {
    super(new GridBagLayout());
    initComponents();
    addComponents();
  }

  /** Makes the components; subclasses make theirs here, before they are added. */
  protected void initComponents() {
    myProgramParametersComponent =
      com.intellij.openapi.ui.LabeledComponent.create(new com.intellij.ui.RawCommandLineEditor(myProgramParametersField), "Program arguments:",
                                                      java.awt.BorderLayout.WEST);
  }

  /** Adds the components top to bottom. */
  protected void addComponents() {
    add(myProgramParametersComponent);
    addRow("Working directory:", myWorkingDirectoryField);
    addRow("Environment variables:", myEnvironmentVariablesField);
    addRow("", myPassParentEnvsBox);
  }

  /** A component added without constraints takes a whole row under the others. */
  @Override
  protected void addImpl(java.awt.Component comp, Object constraints, int index) {
    if (constraints == null) {
      GridBagConstraints c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = row++;
      c.gridwidth = 2;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(2, 2, 2, 2);
      constraints = c;
    }
    super.addImpl(comp, constraints, index);
  }

  /** Lines the labels of the components up with the anchor. */
  public void setAnchor(javax.swing.JComponent anchor) {
    myProgramParametersComponent.setAnchor(anchor);
  }

  /** Adds a labelled field under the others. */
  protected void addRow(String label, javax.swing.JComponent field) {
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = row++;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.WEST;
    add(new JLabel(label), c);
    c.gridx = 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(field, c);
  }

  public void reset(CommonProgramRunConfigurationParameters configuration) {
    myProgramParametersField.setText(nullToEmpty(configuration.getProgramParameters()));
    myWorkingDirectoryField.setText(nullToEmpty(configuration.getWorkingDirectory()));
    StringBuilder envs = new StringBuilder();
    configuration.getEnvs().forEach((name, value) -> envs.append(envs.isEmpty() ? "" : ";").append(name).append('=').append(value));
    myEnvironmentVariablesField.setText(envs.toString());
    myPassParentEnvsBox.setSelected(configuration.isPassParentEnvs());
  }

  public void applyTo(CommonProgramRunConfigurationParameters configuration) {
    configuration.setProgramParameters(emptyToNull(myProgramParametersField.getText()));
    configuration.setWorkingDirectory(emptyToNull(myWorkingDirectoryField.getText()));
    Map<String, String> envs = new LinkedHashMap<>();
    for (String pair : myEnvironmentVariablesField.getText().split(";")) {
      int eq = pair.indexOf('=');
      if (eq > 0) envs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
    }
    configuration.setEnvs(envs);
    configuration.setPassParentEnvs(myPassParentEnvsBox.isSelected());
  }

  /** The arguments as the program gets them. */
  public java.util.List<String> getProgramParameters() {
    return ParametersListUtil.parse(myProgramParametersField.getText());
  }

  private static String nullToEmpty(String s) {
    return s == null ? "" : s;
  }

  private static String emptyToNull(String s) {
    return s == null || s.isBlank() ? null : s;
  }
}
