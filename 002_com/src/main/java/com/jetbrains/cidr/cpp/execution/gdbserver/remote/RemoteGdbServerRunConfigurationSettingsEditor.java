/*
 * Settings editor for the remote gdbserver configuration that reuses the compound editor and swaps
 * in RemoteGdbParametersPanel as its program-parameters panel.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.remote;

import com.intellij.execution.ui.CommonProgramParametersPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundConfigurationHelper;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfigurationSettingsEditor;

import org.jetbrains.annotations.NotNull;

public class RemoteGdbServerRunConfigurationSettingsEditor extends CidrCompoundRunConfigurationSettingsEditor {
  public RemoteGdbServerRunConfigurationSettingsEditor(@NotNull Project project, @NotNull CidrCompoundConfigurationHelper configHelper) {
    super(project, configHelper);
  }

  @Override
  @NotNull
  protected CommonProgramParametersPanel createProgramParametersPanel() {
    final RemoteGdbParametersPanel parametersPanel = new RemoteGdbParametersPanel(this);
    // Registering the panel as a child disposable ties its disposal to this editor's.
    Disposer.register(this, parametersPanel);
    return parametersPanel;
  }
}
