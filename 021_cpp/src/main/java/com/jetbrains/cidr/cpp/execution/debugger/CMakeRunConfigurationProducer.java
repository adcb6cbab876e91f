/*
 * Derives CMake list run configurations from a context inside a CMake file, naming them after the
 * file's project() command. Setup requires the CMake DAP debug process to be enabled, a valid
 * CMake file at the context location, and a resolvable CMake profile. isConfigurationFromContext
 * does not compare names or profiles: any configuration of this type matches whenever the context
 * lies in a CMake file and the workspace is initialized.
 */
package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.actions.LazyRunConfigurationProducer;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cmake.psi.CMakeArgument;
import com.jetbrains.cmake.psi.CMakeCommand;
import com.jetbrains.cmake.psi.CMakeCommandArguments;
import com.jetbrains.cmake.psi.CMakeFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CMakeRunConfigurationProducer extends LazyRunConfigurationProducer<CMakeListRunConfiguration> {
  @Override
  public @NotNull ConfigurationFactory getConfigurationFactory() {
    return CMakeListConfigurationType.getInstance().getFactory();
  }

  @Override
  protected boolean setupConfigurationFromContext(@NotNull CMakeListRunConfiguration configuration,
                                                  @NotNull ConfigurationContext context,
                                                  @NotNull Ref<PsiElement> sourceElement) {
    if (!CMakeDapDebugProcess.isEnabled()) {
      return false;
    }
    CMakeFile cmakeFile = getCMakeFile(context);
    if (cmakeFile == null) {
      return false;
    }
    // The profile is only checked for presence here; it is not stored on the configuration.
    CMakeProfileInfo cmakeProfile = CMakeRunLineMarkerProvider.getCMakeProfileInfo(configuration.getProject());
    if (cmakeProfile == null) {
      return false;
    }
    String projectName = getProjectName(cmakeFile);
    configuration.setName(projectName);
    return true;
  }

  @Override
  public boolean isConfigurationFromContext(@NotNull CMakeListRunConfiguration configuration,
                                            @NotNull ConfigurationContext context) {
    // Unlike setup, matching does not check whether the DAP process is enabled.
    CMakeFile cmakeFile = getCMakeFile(context);
    if (cmakeFile == null) {
      return false;
    }
    CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(configuration.getProject());
    if (!cmakeWorkspace.isInitialized()) {
      return false;
    }
    return true;
  }

  private static @Nullable CMakeFile getCMakeFile(@NotNull ConfigurationContext context) {
    PsiElement location = context.getPsiLocation();
    if (location == null) {
      return null;
    }

    // An invalid element, or one whose containing file is not a CMake file, yields null.
    return location.isValid() ? ObjectUtils.tryCast(location.getContainingFile(), CMakeFile.class) : null;
  }

  private static @NotNull String getProjectName(@NotNull CMakeFile file) {
    // Only top-level commands are searched, taking the first whose name equals "project" exactly.
    // For project(MyApp CXX), the first argument's text "MyApp" becomes the name. With no such
    // command or no arguments, the name falls back to "Project".
    CMakeCommand rootProjectCommand = ContainerUtil.find(file.getTopLevelCommands(), command -> "project".equals(command.getName()));
    CMakeCommandArguments arguments = rootProjectCommand != null ? rootProjectCommand.getCMakeCommandArguments() : null;
    CMakeArgument projectNameArgument = arguments != null ? ContainerUtil.getFirstItem(arguments.getCMakeArgumentList()) : null;
    return projectNameArgument != null ? projectNameArgument.getText() : "Project";
  }
}
