package com.intellij.clion.embedded.execution.custom;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.cpp.execution.gdbserver.Utils;
import com.jetbrains.cidr.execution.CidrCommandLineState;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * "Embedded GDB Server": starts a GDB server program with its arguments, connects GDB to it, downloads the program and
 * resets the target with the reset command as the reset type says.
 */
public class CustomGdbServerRunConfiguration extends GdbServerRunConfiguration {
  private static final String ATTR_RESET_COMMAND = "reset-command";
  private static final String ATTR_RESET_TYPE = "reset-type";

  private @NotNull String myResetCommand = "monitor reset";
  private @NotNull TargetResetType myResetType = TargetResetType.AFTER_DOWNLOAD;

  public CustomGdbServerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public @NotNull String getResetCommand() {
    return myResetCommand;
  }

  public void setResetCommand(@NotNull String resetCommand) {
    myResetCommand = resetCommand;
  }

  public @NotNull TargetResetType getResetType() {
    return myResetType;
  }

  public void setResetType(@NotNull TargetResetType resetType) {
    myResetType = resetType;
  }

  @Override
  protected void readExternalGdbServerInfo(@NotNull Element element) {
    super.readExternalGdbServerInfo(element);
    Element group = element.getChild(TAG_CUSTOM_GDB_SERVER);
    if (group != null) {
      myResetCommand = group.getAttributeValue(ATTR_RESET_COMMAND, myResetCommand);
      myResetType = Utils.readEnumAttr(group, ATTR_RESET_TYPE, myResetType);
    }
  }

  @Override
  protected void writeExternalGdbServerInfo(@NotNull Element element) {
    super.writeExternalGdbServerInfo(element);
    Element group = element.getChild(TAG_CUSTOM_GDB_SERVER);
    group.setAttribute(ATTR_RESET_COMMAND, myResetCommand);
    group.setAttribute(ATTR_RESET_TYPE, myResetType.name());
  }

  @Override
  public @Nullable CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    CustomGdbServerLauncher launcher =
      new CustomGdbServerLauncher(environment, this, getDebuggerData().getOrCreateDebuggerToolchain());
    return new CidrCommandLineState(environment, launcher);
  }
}
