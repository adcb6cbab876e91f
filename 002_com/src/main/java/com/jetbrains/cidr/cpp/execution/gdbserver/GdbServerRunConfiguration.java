/*
 * Holds the settings for debugging through a separate GDB server: the server executable, the
 * connection string GDB uses to reach it, a warm-up delay in milliseconds, a download type and the
 * chosen debugger. readExternal and writeExternal add one custom-gdb-server child element to what
 * the parent stores, and the read side parses that element back into the same fields.
 * checkConfiguration and checkSettingsBeforeRun share one validation routine, and only the
 * before-run path also requires the executable to be found. Subclasses can change the default
 * download type and override the read, write and check steps.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration;
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind;
import com.jetbrains.cidr.cpp.execution.remote.CLionRemoteRunConfigurationKt;
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public abstract class GdbServerRunConfiguration extends CidrCompoundRunConfiguration {
  protected final static String ATTR_VERSION = "version";

  protected final static String TAG_CUSTOM_GDB_SERVER = "custom-gdb-server";

  protected final static String ATTR_EXECUTABLE = "executable";
  protected final static String ATTR_WARM_UP_MS = "warmup-ms";
  protected static final String ATTR_GDB_CONNECT = "gdb-connect";
  public static final String ATTR_DOWNLOAD_TYPE = "download-type";

  private String gdbRemoteString = "";
  private int warmUpMs = 0;
  @NotNull
  private String serverExecutable = "";

  @NotNull
  private DownloadType myDownloadType = defaultDownloadType();
  @NotNull
  private DebuggerData myDebuggerData = new DebuggerData(CLionDebuggerKind.Bundled.GDB.INSTANCE);

  public GdbServerRunConfiguration(Project project, ConfigurationFactory configurationFactory, String name) {
    super(project, configurationFactory, name);
  }

  public void setDebuggerData(@NotNull DebuggerData debuggerData) {
    myDebuggerData = debuggerData;
  }

  @NotNull
  public DebuggerData getDebuggerData() {
    return myDebuggerData;
  }

  @NotNull
  protected DownloadType defaultDownloadType() {
    return DownloadType.UPDATED_ONLY;
  }

  public String getGdbRemoteString() {
    return gdbRemoteString;
  }

  public void setGdbRemoteString(@NotNull String gdbRemoteString) {
    this.gdbRemoteString = gdbRemoteString;
  }

  @Override
  public boolean debugProfilesEnabled() {
    return false;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    readExternalGdbServerInfo(element);
  }

  protected void readExternalGdbServerInfo(@NotNull Element element) {
    // Without a custom-gdb-server child every field keeps its current value, so a configuration
    // stored without this group keeps the initial defaults.
    Element gdbServerGroup = element.getChild(TAG_CUSTOM_GDB_SERVER);
    if (gdbServerGroup != null) {
      myDebuggerData.readExternal(gdbServerGroup);
      gdbRemoteString = gdbServerGroup.getAttributeValue(ATTR_GDB_CONNECT, "");
      serverExecutable = gdbServerGroup.getAttributeValue(ATTR_EXECUTABLE, "");
      // A missing warm-up attribute falls back to 0 ms.
      warmUpMs = Utils.readIntAttr(gdbServerGroup, ATTR_WARM_UP_MS, 0);
      // The fallback passed here is ALWAYS, not defaultDownloadType(), so a group lacking this
      // attribute reads differently from a configuration with no group at all.
      myDownloadType = Utils.readEnumAttr(gdbServerGroup, ATTR_DOWNLOAD_TYPE, DownloadType.ALWAYS);
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    writeExternalGdbServerInfo(element);
  }

  protected void writeExternalGdbServerInfo(@NotNull Element element) {
    // The group is written every time, with empty strings and 0 included, so a later read always
    // finds it.
    Element gdbServerGroup = new Element(TAG_CUSTOM_GDB_SERVER);
    element.addContent(gdbServerGroup);
    myDebuggerData.writeExternal(gdbServerGroup);

    // The version attribute is written but not read back by readExternalGdbServerInfo.
    gdbServerGroup.setAttribute(ATTR_VERSION, "1");
    gdbServerGroup.setAttribute(ATTR_GDB_CONNECT, gdbRemoteString);
    gdbServerGroup.setAttribute(ATTR_EXECUTABLE, serverExecutable);
    gdbServerGroup.setAttribute(ATTR_WARM_UP_MS, String.valueOf(warmUpMs));
    gdbServerGroup.setAttribute(ATTR_DOWNLOAD_TYPE, myDownloadType.name());
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    doCheckConfiguration(false);
  }

  @Override
  public void checkSettingsBeforeRun() throws RuntimeConfigurationException {
    super.checkSettingsBeforeRun();
    doCheckConfiguration(true);
  }

  /**
   * Checks run in a fixed order and the first failure is reported; for example, with an empty
   * executable and an empty connection string, the user sees only the missing-executable message.
   */
  protected void doCheckConfiguration(boolean checkBinary) throws RuntimeConfigurationException {
    CLionRemoteRunConfigurationKt.checkDebuggerToolchain(getDebuggerData().getOrCreateDebuggerToolchain(), getProject());
    // Whitespace-only paths such as "  " count as empty.
    if (!serverExecutableIsNotEmpty()) {
      throw new RuntimeConfigurationException(CLionExecutionBundle.message("gdbserver.executable.not.specified"));
    }
    // Only checkSettingsBeforeRun passes true, so the file-system lookup is skipped when the
    // configuration is merely being checked.
    if (checkBinary) {
      if (!serverExecutableExists()) {
        throw new RuntimeConfigurationException(CLionExecutionBundle.message("gdbserver.wrong.executable"));
      }
    }
    if (gdbRemoteString.isEmpty()) {
      throw new RuntimeConfigurationException(CLionExecutionBundle.message("gdbserver.target.remote.arguments.not.specified"));
    }
  }

  protected boolean serverExecutableIsNotEmpty() {
    return !StringUtil.isEmptyOrSpaces(getServerExecutable());
  }

  @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed", "ConstantConditions"})
  protected boolean serverExecutableExists() {
    File executable = new File(getServerExecutable());

    // Accepts either a path to an executable file or a bare name that PATH resolves, such as
    // "gdbserver" found in one of the PATH folders.
    if (executable.canExecute() || PathEnvironmentVariableUtil.findInPath(getServerExecutable()) != null) {
      return true;
    }

    if (SystemInfo.isWindows) {
      // On Windows a further lookup through the Windows path search is tried before giving up.
      return PathEnvironmentVariableUtil.findExecutableInWindowsPath(getServerExecutable(), null) != null;
    }

    return false;
  }

  @NotNull
  public String getServerExecutable() {
    return serverExecutable;
  }

  public void setServerExecutable(@NotNull String serverExecutable) {
    this.serverExecutable = serverExecutable;
  }

  public int getWarmUpMs() {
    return warmUpMs;
  }

  public void setWarmUpMs(int warmUpMs) {
    this.warmUpMs = warmUpMs;
  }

  /** GDB server configurations offer no "run with root privileges": the server runs as the user. */
  public boolean isElevated() {
    return false;
  }

  /** GDB server configurations show the program's output in a plain console, not an emulated terminal. */
  public boolean isEmulateTerminal() {
    return false;
  }

  @NotNull
  public DownloadType getDownloadType() {
    return myDownloadType;
  }

  public void setDownloadType(@NotNull DownloadType downloadType) {
    myDownloadType = downloadType;
  }

}
