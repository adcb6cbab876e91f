/*
 * Starts gdbserver on a remote host over SSH for a RemoteGdbServerRunConfiguration by overriding
 * hooks of the base launcher. prepareSymbolFile may upload the local binary by SFTP to the
 * configured upload path and then mark it executable. createGdbServerProcess runs the server
 * command on that host with a pseudo-terminal. Server arguments fall back to the configuration's
 * default arguments, and the working directory falls back to the folder of the uploaded file. Each
 * method looks up the SSH config by name through SshConfigManager itself, so the launcher keeps no
 * credentials of its own.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.channels.SftpChannel;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.PathUtil;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.CLionExecutionBundle;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerLauncher;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbServerRunConfiguration;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.system.RemoteUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteGdbServerLauncher extends GdbServerLauncher {
  public RemoteGdbServerLauncher(@NotNull ExecutionEnvironment environment,
                                 @NotNull RemoteGdbServerRunConfiguration configuration,
                                 @NotNull CPPToolchains.Toolchain debuggerToolchain) {
    super(environment, configuration, debuggerToolchain);
  }

  @Nullable
  @Override
  protected String getGdbServerParameters(@NotNull GdbServerRunConfiguration configuration) {
    // Program parameters win whenever they are non-empty. Only when they are null or "" and the
    // configuration is the remote kind is getDefaultGdbServerArgs() returned, and that value may
    // itself be null.
    String parameters = configuration.getProgramParameters();
    if (StringUtil.isEmpty(parameters) && configuration instanceof RemoteGdbServerRunConfiguration) {
      parameters = ((RemoteGdbServerRunConfiguration)configuration).getDefaultGdbServerArgs();
    }
    return parameters;
  }

  @Override
  protected void prepareSymbolFile(@NotNull String vFile, @NotNull GdbServerRunConfiguration configuration) throws ExecutionException {
    // The cast assumes every configuration passed in is remote; any other type throws
    // ClassCastException.
    final RemoteGdbServerRunConfiguration remoteConfiguration = (RemoteGdbServerRunConfiguration)configuration;
    // Whether to upload is decided by the base class from the download type and the local file;
    // when it says no, nothing below runs.
    if (!haveToBeDownloaded(remoteConfiguration.getDownloadType(), new File(vFile))) {
      return;
    }

    final String configName = remoteConfiguration.getSshConfigName();
    // A missing SSH config name is reported as invalid credentials before any network work is
    // done.
    if (configName == null) {
      throw new ExecutionException(CLionExecutionBundle.message("dialog.message.credentials.are.not.valid"));
    }
    final String remotePath = remoteConfiguration.getUploadFile();
    // The upload path is assumed to be non-null here.
    assert remotePath != null;
    // The path is later split into parent and file name, so it needs at least one '/'. For
    // example, "app" is rejected, while "/tmp/app" uploads to "/tmp" under the name "app".
    if (!remotePath.contains("/")) {
      throw new ExecutionException(CLionExecutionBundle.message("dialog.message.upload.path.empty"));
    }
    final SshConfig sshConfig = SshConfigManager.getInstance(getProject()).findConfigByName(configName);
    final RemoteCredentials credentials = RemoteUtil.toCredentials(sshConfig);
    // An unresolvable config (null credentials) and a failed connection check both abort with the
    // same message.
    if (credentials == null || !RemoteUtil.checkConnection(credentials)) {
      throw new ExecutionException(CLionExecutionBundle.message("dialog.message.cannot.connect.to.remote.host"));
    }
    // The upload runs synchronously under a cancellable progress dialog. The ThrowableComputable
    // cast lets an ExecutionException thrown inside reach the caller.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      (ThrowableComputable<Object, ExecutionException>)() -> {
        final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        // Try-with-resources closes the channel, and any exception from opening, uploading or
        // closing is rethrown wrapped as an ExecutionException.
        try (SftpChannel sftpChannel = RemoteUtil.createConnectionBuilder(credentials, indicator)
          .openFailSafeSftpChannel(10_000))
        {
          sftpChannel.uploadFileOrDir(new File(vFile), PathUtil.getParentPath(remotePath), PathUtil.getFileName(remotePath));
        }
        catch (Exception e) {
          throw new ExecutionException(e);
        }
        // This runs only after the upload succeeded and the channel is closed, and it uses the
        // same credentials and indicator.
        RemoteUtil.setExecutable(credentials, remotePath, indicator);
        return null;
      },
      CLionExecutionBundle.message("remote.gdbserver.upload.executable.dialog.text"), true, getProject()
    );
  }

  @Override
  protected BaseProcessHandler<?> createGdbServerProcess(@NotNull GeneralCommandLine serverCommand) throws ExecutionException {
    // Unlike prepareSymbolFile, this method does not turn a missing config name or unresolvable
    // credentials into an ExecutionException; it only asserts that they are present.
    final RemoteGdbServerRunConfiguration rc = (RemoteGdbServerRunConfiguration)getConfiguration();
    final String configName = rc.getSshConfigName();
    assert configName != null;
    final SshConfig sshConfig = SshConfigManager.getInstance(getProject()).findConfigByName(configName);
    final RemoteCredentials credentials = RemoteUtil.toCredentials(sshConfig);
    assert credentials != null;
    // An empty executable path falls back to the same default that serverExecutableExists checks.
    if (StringUtil.isEmpty(serverCommand.getExePath())) {
      serverCommand.setExePath(RemoteGdbServerRunConfiguration.DEFAULT_GDB_SERVER);
    }
    // Elevation comes from the configuration, and a pseudo-terminal is always requested.
    return RemoteUtil.createRemoteProcess(credentials).withPty(true).withElevated(getConfiguration().isElevated()).build(serverCommand);
  }

  @Nullable
  @Override
  protected String getWorkingDirectory(@NotNull XDebugSession session, String translatedExePath) {
    final RemoteGdbServerRunConfiguration configuration = (RemoteGdbServerRunConfiguration)getConfiguration();
    final String uploadPath = configuration.getUploadFile();
    final String symbolFilePath = configuration.getWorkingDirectory();
    // The upload folder is used only when no working directory is configured. For example, upload
    // "/tmp/app" gives "/tmp"; otherwise the base class decides.
    if (StringUtil.isEmpty(symbolFilePath) && uploadPath != null) {
      return PathUtil.getParentPath(uploadPath);
    }
    return super.getWorkingDirectory(session, translatedExePath);
  }
}
