package com.jetbrains.cidr.system;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.jetbrains.cidr.toolchains.CidrToolsUtil;
import org.jetbrains.annotations.NotNull;

/** Process helpers of the C/C++ tools. */
public final class SystemUtil {
  private SystemUtil() {
  }

  /** A user's and its group's numeric ids. */
  public static final class IdInfo {
    private final int myUid;
    private final int myGid;

    public IdInfo(int uid, int gid) {
      myUid = uid;
      myGid = gid;
    }

    public int getUid() {
      return myUid;
    }

    public int getGid() {
      return myGid;
    }
  }

  /** A command printed what it was not expected to. */
  public static final class IllegalOutputFormatException extends Exception {
    public IllegalOutputFormatException(String message) {
      super(message);
    }
  }

  /** The ids of the user the machine runs commands as (`id -u`, `id -g` there). */
  public static @NotNull IdInfo runId(@NotNull HostMachine host) throws ExecutionException, IllegalOutputFormatException {
    return new IdInfo(runIdCommand(host, "-u"), runIdCommand(host, "-g"));
  }

  private static int runIdCommand(HostMachine host, String option) throws ExecutionException, IllegalOutputFormatException {
    ProcessOutput output = host.runProcess(new GeneralCommandLine("id", option), null, CidrToolsUtil.DEFAULT_COMMAND_TIMEOUT);
    String text = output.getStdout().trim();
    if (output.getExitCode() != 0 || !text.matches("\\d+")) throw new IllegalOutputFormatException("id " + option + ": " + text + output.getStderr());
    return Integer.parseInt(text);
  }

  /** The reason (which names the path), followed by the underlying message when there is one. */
  public static @NotNull String patchMessage(@NotNull String reason, @NotNull java.nio.file.Path path, @org.jetbrains.annotations.Nullable String message) {
    return message == null || message.isEmpty() ? reason : reason + ": " + message;
  }

  /** Ends the handler's process and every process it started, at once. */
  public static void killProcessTree(@NotNull BaseProcessHandler<?> handler) {
    Process process = handler.getProcess();
    process.descendants().forEach(ProcessHandle::destroyForcibly);
    process.destroyForcibly();
  }
}
