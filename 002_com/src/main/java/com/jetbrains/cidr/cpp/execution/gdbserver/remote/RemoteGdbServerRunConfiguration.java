/*
 * A gdbserver run configuration whose server runs on a remote host reached through a named SSH
 * config. It adds three string settings: the SSH config name, the remote upload path and default
 * gdbserver arguments. These are stored as attributes of the "custom-gdb-server" child element.
 * getState hands launching to a new RemoteGdbServerLauncher. Validation first requires the remote
 * deployment service and then runs the base checks, where the executable check is done on the
 * remote host.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.ide.plugins.PluginManagerConfigurable;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.system.RemoteDeploymentHelper;
import com.jetbrains.cidr.system.RemoteUtil;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteGdbServerRunConfiguration extends GdbServerRunConfiguration
  implements RunConfigurationWithSuppressedDefaultRunAction {

  /**
   * Shared fallback used by serverExecutableExists and by the launcher when the server executable
   * path is empty.
   */
  static final String DEFAULT_GDB_SERVER = "/usr/bin/gdbserver";
  private String mySshConfigName;
  private String myUploadFile;
  private String myDefaultGdbServerArgs;

  public RemoteGdbServerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @NotNull
  @Override
  protected DownloadType defaultDownloadType() {
    // ALWAYS is the value the launcher passes to haveToBeDownloaded unless the user picks another
    // type.
    return DownloadType.ALWAYS;
  }


  @NotNull
  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new RemoteGdbServerRunConfigurationSettingsEditor(getProject(), getHelper());
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);

    // When the child element is absent, the three fields keep their current values.
    final Element subElement = element.getChild("custom-gdb-server");
    if (subElement != null) {
      mySshConfigName = subElement.getAttributeValue("sshConfigName");
      myUploadFile = subElement.getAttributeValue("uploadFile");
      myDefaultGdbServerArgs = subElement.getAttributeValue("defaultGdbServerArgs");
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    final Element subElement = element.getChild("custom-gdb-server");
    // Relies on super.writeExternal having created the child element. Null fields are not written,
    // so reading them back yields null.
    assert subElement != null;
    if (mySshConfigName != null) {
      subElement.setAttribute("sshConfigName", mySshConfigName);
    }
    if (myUploadFile != null) {
      subElement.setAttribute("uploadFile", myUploadFile);
    }
    if (myDefaultGdbServerArgs != null) {
      subElement.setAttribute("defaultGdbServerArgs", myDefaultGdbServerArgs);
    }
  }

  @Override
  protected void doCheckConfiguration(boolean migrated) throws RuntimeConfigurationException {
    // Without the service, an exception with a quick fix that opens the plugin settings is thrown,
    // and the base checks are skipped.
    if (!RemoteDeploymentHelper.isRemoteDeploymentServiceAvailable()) {
      final RuntimeConfigurationException exception = new RuntimeConfigurationException(
        CLionExecutionBundle.message("gdbserver.plugin.remote.hosts.data.access.disabled"));
      exception.setQuickFix(() -> ShowSettingsUtil.getInstance().showSettingsDialog(getProject(), PluginManagerConfigurable.class));
      throw exception;
    }
    super.doCheckConfiguration(migrated);
  }

  @Override
  protected boolean serverExecutableIsNotEmpty() {
    // Always true, because an empty executable is replaced by DEFAULT_GDB_SERVER rather than
    // reported.
    return true;
  }

  @Override
  protected boolean serverExecutableExists() {
    final SshConfig sshConfig = SshConfigManager.getInstance(getProject()).findConfigByName(mySshConfigName);
    final RemoteCredentials credentials = RemoteUtil.toCredentials(sshConfig);
    // When the SSH config cannot be turned into credentials, the executable counts as missing.
    if (credentials != null) {
      try {
        // The path is resolved on the remote host and then checked for existence there. An
        // ExecutionException from either step is treated as "not found" rather than propagated.
        String serverExecutable = StringUtil.defaultIfEmpty(getServerExecutable(), DEFAULT_GDB_SERVER);
        final String targetExeName = RemoteUtil.resolveToExecutable(credentials, serverExecutable);
        return targetExeName != null && RemoteUtil.fileExists(credentials, targetExeName);
      }
      catch (ExecutionException e) {
        return false;
      }
    }
    return false;
  }

  @Nullable
  @Override
  public CidrCommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    // A fresh launcher is built on each call, using the debugger toolchain from the debugger data.
    final RemoteGdbServerLauncher launcher = new RemoteGdbServerLauncher(environment, this, getDebuggerData().getOrCreateDebuggerToolchain());
    return new CidrCommandLineState(environment, launcher);
  }

  @Nullable
  public String getSshConfigName() {
    return mySshConfigName;
  }

  public void setSshConfigName(@Nullable String sshConfigName) {
    mySshConfigName = sshConfigName;
  }

  public void setUploadFile(@Nullable String uploadPath) {
    myUploadFile = uploadPath;
  }

  @Nullable
  public String getUploadFile() {
    return myUploadFile;
  }

  public void setDefaultGdbServerArgs(@Nullable String value) {
    myDefaultGdbServerArgs = value;
  }

  /**
   * May be null; the launcher uses it only when the program parameters are empty.
   */
  public String getDefaultGdbServerArgs() {
    return myDefaultGdbServerArgs;
  }
}
