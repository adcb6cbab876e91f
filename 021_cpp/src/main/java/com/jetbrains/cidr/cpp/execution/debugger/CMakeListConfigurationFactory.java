/*
 * Creates CMake list run configurations: each template gets an empty name, and the factory is
 * offered only when the CMake DAP debug process is enabled. It stays editable while indexes are
 * being built.
 */
package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class CMakeListConfigurationFactory extends ConfigurationFactory {
  protected CMakeListConfigurationFactory(@NotNull ConfigurationType type) {
    super(type);
  }

  @Override
  public @NotNull RunConfiguration createTemplateConfiguration(@NotNull Project project) {
    return new CMakeListRunConfiguration(project, this, "");
  }

  @Override
  public boolean isApplicable(@NotNull Project project) {
    return super.isApplicable(project) && CMakeDapDebugProcess.isEnabled();
  }

  @Override
  public @NotNull String getId() {
    // Fixed id the platform uses to match stored configurations with this factory.
    return "CMakeListConfigurationFactory";
  }

  @Override
  public boolean isEditableInDumbMode() {
    return true;
  }
}
