// Stand-in for the host platform.
package com.intellij.tools;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.util.ProgramParametersUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.execution.ParametersListUtil;

import java.io.File;

/**
 * An external tool: a program with its arguments and working directory (in which $Macro$ references are expanded from
 * the data context it runs in), and how it runs: in a console or not, shown on output, files synchronized after it.
 */
public class Tool {
  public static final String ACTION_ID_PREFIX = "Tool_";

  private String name;
  private String description;
  private String group;
  private boolean enabled = true;
  private boolean useConsole = true;
  private boolean showConsoleOnStdOut;
  private boolean showConsoleOnStdErr;
  private boolean synchronizeAfterRun = true;
  private String program;
  private String parameters;
  private String workingDirectory;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean isUseConsole() {
    return useConsole;
  }

  public void setUseConsole(boolean useConsole) {
    this.useConsole = useConsole;
  }

  public boolean isShowConsoleOnStdOut() {
    return showConsoleOnStdOut;
  }

  public void setShowConsoleOnStdOut(boolean showConsoleOnStdOut) {
    this.showConsoleOnStdOut = showConsoleOnStdOut;
  }

  public boolean isShowConsoleOnStdErr() {
    return showConsoleOnStdErr;
  }

  public void setShowConsoleOnStdErr(boolean showConsoleOnStdErr) {
    this.showConsoleOnStdErr = showConsoleOnStdErr;
  }

  public boolean synchronizeAfterExecution() {
    return synchronizeAfterRun;
  }

  public void setFilesSynchronizedAfterRun(boolean synchronizeAfterRun) {
    this.synchronizeAfterRun = synchronizeAfterRun;
  }

  public String getProgram() {
    return program;
  }

  public void setProgram(String program) {
    this.program = program;
  }

  public String getParameters() {
    return parameters;
  }

  public void setParameters(String parameters) {
    this.parameters = parameters;
  }

  public String getWorkingDirectory() {
    return workingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    this.workingDirectory = workingDirectory;
  }

  /** The id of the action that runs the tool: the prefix, the group and the name. */
  public String getActionId() {
    return ACTION_ID_PREFIX + (group == null || group.isEmpty() ? "" : group + "_") + name;
  }

  /** The tool's command line with the macros expanded from the context; null when the context has no project. */
  public GeneralCommandLine createCommandLine(DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    if (project == null || program == null || program.isBlank()) return null;
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(dataContext);
    GeneralCommandLine commandLine = new GeneralCommandLine(expand(program, project, file));
    if (parameters != null) commandLine.addParameters(ParametersListUtil.parse(expand(parameters, project, file)));
    String directory = workingDirectory == null || workingDirectory.isBlank() ? project.getBasePath() : expand(workingDirectory, project, file);
    if (directory != null) commandLine.setWorkDirectory(directory);
    return commandLine;
  }

  /** Replaces the project and file macros: $ProjectFileDir$, $ProjectName$, $FilePath$, $FileDir$, $FileName$. */
  private static String expand(String text, Project project, VirtualFile file) {
    String result = ProgramParametersUtil.expandPathAndMacros(text, null, project).replace("$ProjectName$", project.getName());
    if (file != null) {
      File ioFile = new File(file.getPath());
      result = result.replace("$FilePath$", ioFile.getPath())
        .replace("$FileDir$", ioFile.getParent() == null ? "" : ioFile.getParent())
        .replace("$FileName$", ioFile.getName());
    }
    return result;
  }

  /** Runs the tool without a console: its process with the listener; false when it has no command line. */
  public boolean executeIfPossible(AnActionEvent event, DataContext dataContext, long executionId, ProcessListener processListener) {
    GeneralCommandLine commandLine = createCommandLine(dataContext);
    if (commandLine == null) return false;
    try {
      OSProcessHandler handler = new OSProcessHandler(commandLine);
      if (processListener != null) handler.addProcessListener(processListener);
      handler.startNotify();
      return true;
    }
    catch (ExecutionException e) {
      return false;
    }
  }

  /** A copy with the same settings. */
  public Tool copy() {
    Tool copy = new Tool();
    copy.copyFrom(this);
    return copy;
  }

  public void copyFrom(Tool source) {
    name = source.name;
    description = source.description;
    group = source.group;
    enabled = source.enabled;
    useConsole = source.useConsole;
    showConsoleOnStdOut = source.showConsoleOnStdOut;
    showConsoleOnStdErr = source.showConsoleOnStdErr;
    synchronizeAfterRun = source.synchronizeAfterRun;
    program = source.program;
    parameters = source.parameters;
    workingDirectory = source.workingDirectory;
  }

  @Override
  public String toString() {
    return name;
  }
}
