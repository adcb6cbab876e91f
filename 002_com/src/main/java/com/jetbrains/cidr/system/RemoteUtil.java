package com.jetbrains.cidr.system;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.remote.RemoteCredentials;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.config.unified.SshConfig;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Works on a remote machine over SSH: checks the connection, runs commands and programs there, asks about its files. */
public final class RemoteUtil {
  private RemoteUtil() {
  }

  /** Whether a connection could be made, and what failed when not. */
  public record ConnectionStatus(boolean connected, @NotNull String message) {
  }

  public static @Nullable RemoteCredentials toCredentials(@Nullable SshConfig sshConfig) {
    return sshConfig == null ? null : sshConfig.copyToCredentials();
  }

  public static @Nullable RemoteCredentials getCredentials(@Nullable SshConfig sshConfig) {
    return toCredentials(sshConfig);
  }

  /** A remote machine's own cache folder below the given one: the host id, then user@host:port. */
  public static @NotNull java.nio.file.Path suggestRemoteCacheDirectory(@NotNull java.nio.file.Path root, @NotNull String hostId,
                                                                         @Nullable RemoteCredentials credentials) {
    java.nio.file.Path result = root.resolve(com.intellij.util.PathUtil.suggestFileName(hostId));
    if (credentials == null) return result;
    return result.resolve(com.intellij.util.PathUtil.suggestFileName(credentials.getUserName() + "@" + credentials.getHost() + "_" + credentials.getPort()));
  }

  public static @NotNull ConnectionBuilder createConnectionBuilder(@NotNull RemoteCredentials credentials, @Nullable ProgressIndicator indicator) {
    return new ConnectionBuilder(credentials);
  }

  public static @NotNull ConnectionStatus verifyConnection(@Nullable RemoteCredentials credentials) {
    if (credentials == null) return new ConnectionStatus(false, "No SSH configuration");
    try {
      run(credentials, "true");
      return new ConnectionStatus(true, "Connected to " + credentials.getUserName() + "@" + credentials.getHost() + ":" + credentials.getPort());
    }
    catch (ExecutionException e) {
      return new ConnectionStatus(false, e.getMessage());
    }
  }

  public static boolean checkConnection(@NotNull RemoteCredentials credentials) {
    return verifyConnection(credentials).connected();
  }

  public static void setExecutable(@NotNull RemoteCredentials credentials, @NotNull String path, @Nullable ProgressIndicator indicator)
    throws ExecutionException {
    run(credentials, "chmod +x " + quote(path));
  }

  public static boolean fileExists(@NotNull RemoteCredentials credentials, @NotNull String path) throws ExecutionException {
    return run(credentials, "test -f " + quote(path) + " && echo yes || echo no").trim().equals("yes");
  }

  /** The full path of the program as the remote shell finds it (a path is kept); null when it finds none. */
  public static @Nullable String resolveToExecutable(@NotNull RemoteCredentials credentials, @NotNull String executable)
    throws ExecutionException {
    String path = run(credentials, "command -v " + quote(executable) + " || true").trim();
    return path.isEmpty() ? null : path;
  }

  /** Runs the shell command there and gives its output; fails with the output when the command fails. */
  private static @NotNull String run(@NotNull RemoteCredentials credentials, @NotNull String command) throws ExecutionException {
    try {
      Process process = new ConnectionBuilder(credentials).execute(command, false);
      process.getOutputStream().close();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      String errors = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
      int exitCode = process.waitFor();
      if (exitCode != 0) throw new ExecutionException("'" + command + "' failed with exit code " + exitCode + ": " + errors.trim());
      return output;
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
  }

  public static @NotNull RemoteProcessBuilder createRemoteProcess(@NotNull RemoteCredentials credentials) {
    return new RemoteProcessBuilder(credentials);
  }

  /** A program to start on the remote machine, in its folder, with its environment variables. */
  public static final class RemoteProcessBuilder {
    private final RemoteCredentials myCredentials;
    private boolean myPty;
    private boolean myElevated;

    private RemoteProcessBuilder(RemoteCredentials credentials) {
      myCredentials = credentials;
    }

    public @NotNull RemoteProcessBuilder withPty(boolean pty) {
      myPty = pty;
      return this;
    }

    public @NotNull RemoteProcessBuilder withElevated(boolean elevated) {
      myElevated = elevated;
      return this;
    }

    public @NotNull BaseProcessHandler<?> build(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
      List<String> words = new ArrayList<>();
      if (commandLine.getWorkDirectory() != null) words.add("cd " + quote(commandLine.getWorkDirectory().getPath()) + " &&");
      if (myElevated) words.add("sudo -n");
      if (!commandLine.getEnvironment().isEmpty()) words.add("env");
      for (Map.Entry<String, String> variable : commandLine.getEnvironment().entrySet()) {
        words.add(quote(variable.getKey() + "=" + variable.getValue()));
      }
      for (String word : commandLine.getCommandLineList(null)) words.add(quote(word));
      String command = String.join(" ", words);
      try {
        return new OSProcessHandler(new ConnectionBuilder(myCredentials).execute(command, myPty), command, commandLine.getCharset());
      }
      catch (IOException e) {
        throw new ExecutionException(e.getMessage(), e);
      }
    }
  }

  private static @NotNull String quote(@NotNull String word) {
    return word.matches("[\\w./:=@%+-]+") ? word : "'" + word.replace("'", "'\\''") + "'";
  }
}
