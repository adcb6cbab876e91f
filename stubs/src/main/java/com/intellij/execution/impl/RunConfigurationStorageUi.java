// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.project.Project;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * Where a run configuration is kept: the "Store as project file" box. The host here keeps every configuration in the
 * project's workspace file, so the box shows that (unchecked) and applying it changes nothing.
 */
public class RunConfigurationStorageUi {
  private final JCheckBox myStoreAsFile = new JCheckBox("Store as project file");

  public RunConfigurationStorageUi(Project project, Runnable onModified) {
    if (onModified != null) myStoreAsFile.addActionListener(e -> onModified.run());
  }

  public void reset(RunnerAndConfigurationSettings settings) {
    myStoreAsFile.setSelected(false);
  }

  public JComponent createComponent() {
    return myStoreAsFile;
  }

  public void apply(RunnerAndConfigurationSettings settings) {
  }
}
