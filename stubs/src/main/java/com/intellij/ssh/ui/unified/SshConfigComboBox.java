// Stand-in for the host platform: a choice among the SSH configurations, with a button beside it.
package com.intellij.ssh.ui.unified;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SshConfigComboBox extends JPanel {
  private final Project myProject;
  private final JComboBox<SshConfig> myComboBox = new JComboBox<>();
  private final JButton myButton = new JButton();

  public SshConfigComboBox(Project project, Disposable parent, SshConfigVisibility visibility) {
    super(new BorderLayout());
    myProject = project;
    add(myComboBox, BorderLayout.CENTER);
    add(myButton, BorderLayout.EAST);
  }

  /** Lists the SSH configurations of the settings again. */
  public void reload() {
    Object selected = myComboBox.getSelectedItem();
    myComboBox.removeAllItems();
    for (SshConfig config : SshConfigManager.getInstance(myProject).getConfigs()) myComboBox.addItem(config);
    if (selected != null) myComboBox.setSelectedItem(selected);
  }

  public JButton getButton() {
    return myButton;
  }

  /** Runs the listener whenever another configuration is chosen. */
  public void setDataListener(Runnable listener) {
    myComboBox.addActionListener(e -> listener.run());
  }

  public SshConfig getSelectedSshConfig() {
    return (SshConfig)myComboBox.getSelectedItem();
  }

  public void select(SshConfig config) {
    myComboBox.setSelectedItem(config);
  }
}
