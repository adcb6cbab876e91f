package com.jetbrains.cidr.system;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.BaseProcessHandler;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.util.system.OS;

import java.io.File;
import java.util.List;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The machine a toolchain's tools and the debugged programs run on.
 */
public interface HostMachine {
  /** Whether the machine is another one than this program runs on. */
  boolean isRemote();

  default @NotNull OS getOs() {
    return OS.CURRENT;
  }

  /** Whether the files of a remote machine can be reached from here. */
  default boolean hasRemoteFS() {
    return !isRemote();
  }

  /** A path of this machine, made of its parts. */
  default @NotNull Path getPath(@NotNull String first, String @NotNull ... more) {
    return Path.of(first, more);
  }

  /** Starts processes on this machine. */
  default @NotNull CidrProcessBuilder createProcessBuilder() {
    return new CidrProcessBuilder();
  }

  /** Runs a command line on this machine and waits for it (at most timeout ms), with its output. */
  default @NotNull ProcessOutput runProcess(@NotNull GeneralCommandLine commandLine, @Nullable ProgressIndicator indicator, int timeout)
    throws ExecutionException {
    BaseProcessHandler<?> handler = createProcessBuilder().withCapturedOutput(true).build(commandLine);
    return new CapturingProcessHandler(handler.getProcess(), handler.getCharset(), commandLine.getCommandLineString()).runProcess(timeout);
  }

  default @NotNull ProcessOutput runProcess(@NotNull GeneralCommandLine commandLine, int timeout) throws ExecutionException {
    return runProcess(commandLine, null, timeout);
  }

  default void destroyProcess(@NotNull BaseProcessHandler<?> handler) {
    handler.destroyProcess();
  }

  default void killProcessTree(@NotNull BaseProcessHandler<?> handler) {
    SystemUtil.killProcessTree(handler);
  }

  /** The processes running on this machine. */
  default @NotNull List<ProcessInfo> getProcessList() {
    return ProcessHandle.allProcesses().map(p -> {
      ProcessHandle.Info info = p.info();
      String command = info.command().orElse("");
      return new ProcessInfo((int)p.pid(), info.commandLine().orElse(command), new File(command).getName(),
                             info.arguments().map(a -> String.join(" ", a)).orElse(""));
    }).toList();
  }

  /** The folder for temporary files on this machine. */
  default @NotNull Path getTempDirectory() {
    return Path.of(System.getProperty("java.io.tmpdir"));
  }

  /** Makes a new temporary folder on this machine (the name starts with the prefix). */
  default @NotNull Path createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws java.io.IOException {
    return java.nio.file.Files.createTempDirectory(prefix + (suffix == null ? "" : suffix));
  }

  /** The file of this machine's path as this program reaches it (a remote machine's may fail to be fetched). */
  default @NotNull File resolvePath(@NotNull Path file) throws java.io.IOException {
    return file.toFile();
  }

  default @NotNull File resolvePath(@NotNull File file) throws java.io.IOException {
    return file;
  }
}
