package com.intellij.clion.embedded.execution;

import com.intellij.clion.embedded.EmbeddedBundle;
import com.intellij.clion.embedded.execution.ui.EmbeddedMessages;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.cpp.execution.gdbserver.Utils;
import com.jetbrains.cidr.execution.CidrCommandLineState;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * OpenOCD Download &amp; Run: OpenOCD, from the embedded settings, with a board config file; run programs the
 * image and resets, debug starts OpenOCD as the GDB server on the configured ports.
 */
public class OpenOcdConfiguration extends GdbServerRunConfiguration {
  private static final String TAG_OPENOCD = "openocd";
  private static final String ATTR_BOARD_CONFIG = "board-config";
  private static final String ATTR_GDB_PORT = "gdb-port";
  private static final String ATTR_TELNET_PORT = "telnet-port";
  private static final String ATTR_RESET_TYPE = "reset-type";

  /** What OpenOCD does with the target after programming it, as its command. */
  public enum ResetType {
    RUN("reset run"),
    INIT("reset init"),
    HALT("reset halt"),
    NONE("");

    private final String myCommand;

    ResetType(String command) {
      myCommand = command;
    }

    public @NotNull String getCommand() {
      return myCommand;
    }
  }

  private String myBoardConfigFile = "";
  private int myGdbPort = 3333;
  private int myTelnetPort = 4444;
  private ResetType myResetType = ResetType.INIT;

  public OpenOcdConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /** The OpenOCD of the embedded settings. */
  @Override
  public @NotNull String getServerExecutable() {
    return EmbeddedSettingsState.getInstance().openOcdLocation;
  }

  @Override
  public String getGdbRemoteString() {
    return "tcp:localhost:" + myGdbPort;
  }

  @Override
  public @Nullable CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    return new CidrCommandLineState(environment, new OpenOcdLauncher(environment, this, getDebuggerData().getOrCreateDebuggerToolchain()));
  }

  public @NotNull String getBoardConfigFile() {
    return myBoardConfigFile;
  }

  public void setBoardConfigFile(@NotNull String boardConfigFile) {
    myBoardConfigFile = boardConfigFile;
  }

  public int getGdbPort() {
    return myGdbPort;
  }

  public void setGdbPort(int gdbPort) {
    myGdbPort = gdbPort;
  }

  public int getTelnetPort() {
    return myTelnetPort;
  }

  public void setTelnetPort(int telnetPort) {
    myTelnetPort = telnetPort;
  }

  public @NotNull ResetType getResetType() {
    return myResetType;
  }

  public void setResetType(@NotNull ResetType resetType) {
    myResetType = resetType;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    Element openocd = element.getChild(TAG_OPENOCD);
    if (openocd != null) {
      myBoardConfigFile = openocd.getAttributeValue(ATTR_BOARD_CONFIG, "");
      myGdbPort = Utils.readIntAttr(openocd, ATTR_GDB_PORT, 3333);
      myTelnetPort = Utils.readIntAttr(openocd, ATTR_TELNET_PORT, 4444);
      myResetType = Utils.readEnumAttr(openocd, ATTR_RESET_TYPE, ResetType.INIT);
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    Element openocd = new Element(TAG_OPENOCD);
    element.addContent(openocd);
    openocd.setAttribute(ATTR_BOARD_CONFIG, myBoardConfigFile);
    openocd.setAttribute(ATTR_GDB_PORT, String.valueOf(myGdbPort));
    openocd.setAttribute(ATTR_TELNET_PORT, String.valueOf(myTelnetPort));
    openocd.setAttribute(ATTR_RESET_TYPE, myResetType.name());
  }

  /**
   * The scripts folder of an OpenOCD executable: share/openocd/scripts beside its bin folder (as Debian and the
   * release archives lay it out), or scripts there; null when neither is a folder.
   */
  public static @Nullable File findOcdScripts(@NotNull File openOcdExecutable) {
    File bin = openOcdExecutable.getAbsoluteFile().getParentFile();
    File root = bin == null ? null : bin.getParentFile();
    if (root == null) return null;
    for (File scripts : new File[]{new File(root, "share/openocd/scripts"), new File(root, "scripts")}) {
      if (scripts.isDirectory()) return scripts;
    }
    return null;
  }

  /** The folder, when it is one. */
  public static @NotNull File require(@Nullable File folder) throws ConfigurationException {
    if (folder == null || !folder.isDirectory()) {
      throw new ConfigurationException(EmbeddedBundle.message("openocd.scripts.not.found", folder == null ? "" : folder.getPath()),
                                       EmbeddedBundle.message("openocd.location.invalid.title"));
    }
    return folder;
  }

  /** The folder, when it is one; otherwise the project is told and the run stops. */
  public static @NotNull File requireAndReport(@NotNull Project project, @Nullable File folder) throws ExecutionException {
    try {
      return require(folder);
    }
    catch (ConfigurationException e) {
      EmbeddedMessages.showErrorMessage(project, e.getTitle(), e.getMessage());
      throw new ExecutionException(e.getMessage());
    }
  }
}
