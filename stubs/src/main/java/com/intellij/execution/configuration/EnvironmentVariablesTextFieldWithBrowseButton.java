// Stand-in for the host platform.
package com.intellij.execution.configuration;

import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

/**
 * Environment variables in one field ("NAME=value;NAME2=value2") with whether the system's environment is passed too.
 */
public class EnvironmentVariablesTextFieldWithBrowseButton extends JPanel {
  private final JTextField field = new JTextField();
  private final JCheckBox passParent = new JCheckBox("Include system environment variables", true);

  public EnvironmentVariablesTextFieldWithBrowseButton() {
    super(new BorderLayout());
    add(field, BorderLayout.CENTER);
    add(passParent, BorderLayout.SOUTH);
  }

  public EnvironmentVariablesTextFieldWithBrowseButton(Project project) {
    this();
  }

  public JTextField getTextField() {
    return field;
  }

  public EnvironmentVariablesData getData() {
    Map<String, String> envs = new LinkedHashMap<>();
    for (String entry : field.getText().split(";")) {
      int eq = entry.indexOf('=');
      if (eq > 0) envs.put(entry.substring(0, eq).trim(), entry.substring(eq + 1));
    }
    return EnvironmentVariablesData.create(envs, passParent.isSelected());
  }

  public void setData(EnvironmentVariablesData data) {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> e : data.getEnvs().entrySet()) {
      if (text.length() > 0) text.append(';');
      text.append(e.getKey()).append('=').append(e.getValue());
    }
    field.setText(text.toString());
    passParent.setSelected(data.isPassParentEnvs());
  }

  public Map<String, String> getEnvs() {
    return getData().getEnvs();
  }

  public void setEnvs(Map<String, String> envs) {
    setData(EnvironmentVariablesData.create(envs, isPassParentEnvs()));
  }

  public boolean isPassParentEnvs() {
    return passParent.isSelected();
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    passParent.setSelected(passParentEnvs);
  }

  /** Hears each change of the variables or of whether the system's environment is passed. */
  public void addChangeListener(javax.swing.event.ChangeListener listener) {
    javax.swing.event.ChangeEvent event = new javax.swing.event.ChangeEvent(this);
    passParent.addActionListener(e -> listener.stateChanged(event));
    field.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
      @Override public void insertUpdate(javax.swing.event.DocumentEvent e) { listener.stateChanged(event); }
      @Override public void removeUpdate(javax.swing.event.DocumentEvent e) { listener.stateChanged(event); }
      @Override public void changedUpdate(javax.swing.event.DocumentEvent e) { listener.stateChanged(event); }
    });
  }
}
