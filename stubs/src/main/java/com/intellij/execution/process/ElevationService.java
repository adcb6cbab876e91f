// Stand-in for the host platform: runs a command with root privileges through sudo, without asking for a password.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import java.util.ArrayList;
import java.util.List;

public final class ElevationService {
  private static final ElevationService INSTANCE = new ElevationService();

  public static ElevationService getInstance() {
    return INSTANCE;
  }

  public Process createProcess(GeneralCommandLine commandLine) throws ExecutionException {
    List<String> command = new ArrayList<>(List.of("sudo", "-n", "--"));
    command.addAll(commandLine.getCommandLineList(null));
    GeneralCommandLine elevated = new GeneralCommandLine(command)
      .withEnvironment(commandLine.getEnvironment())
      .withParentEnvironmentType(commandLine.getParentEnvironmentType())
      .withCharset(commandLine.getCharset())
      .withRedirectErrorStream(commandLine.isRedirectErrorStream());
    elevated.setWorkDirectory(commandLine.getWorkDirectory());
    return elevated.createProcess();
  }
}
