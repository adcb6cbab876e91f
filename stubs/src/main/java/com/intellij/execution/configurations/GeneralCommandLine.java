// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.util.execution.ParametersListUtil;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An executable, its parameters, working folder and environment; starts a real process. */
public class GeneralCommandLine extends UserDataHolderBase {
  /** Which environment the process inherits besides the one set here. */
  public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

  private String exePath;
  private final ParametersList parametersList = new ParametersList();
  private File workDirectory;
  private final Map<String, String> environment = new LinkedHashMap<>();
  private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;
  private Charset charset = Charset.defaultCharset();
  private boolean redirectErrorStream;

  public GeneralCommandLine() {}

  public GeneralCommandLine(String... command) {
    this(Arrays.asList(command));
  }

  public GeneralCommandLine(List<String> command) {
    if (!command.isEmpty()) {
      exePath = command.get(0);
      parametersList.addAll(command.subList(1, command.size()));
    }
  }

  public String getExePath() {
    return exePath;
  }

  public void setExePath(String exePath) {
    this.exePath = exePath;
  }

  public GeneralCommandLine withExePath(String exePath) {
    this.exePath = exePath;
    return this;
  }

  public ParametersList getParametersList() {
    return parametersList;
  }

  public void addParameter(String parameter) {
    parametersList.add(parameter);
  }

  public void addParameters(String... parameters) {
    parametersList.addAll(parameters);
  }

  public void addParameters(List<String> parameters) {
    parametersList.addAll(parameters);
  }

  public GeneralCommandLine withParameters(String... parameters) {
    parametersList.addAll(parameters);
    return this;
  }

  public GeneralCommandLine withParameters(List<String> parameters) {
    parametersList.addAll(parameters);
    return this;
  }

  public File getWorkDirectory() {
    return workDirectory;
  }

  public Path getWorkingDirectory() {
    return workDirectory == null ? null : workDirectory.toPath();
  }

  public void setWorkDirectory(String path) {
    workDirectory = path == null ? null : new File(path);
  }

  public void setWorkDirectory(File path) {
    workDirectory = path;
  }

  public GeneralCommandLine withWorkDirectory(String path) {
    setWorkDirectory(path);
    return this;
  }

  public GeneralCommandLine withWorkDirectory(File path) {
    workDirectory = path;
    return this;
  }

  public GeneralCommandLine withWorkingDirectory(Path path) {
    workDirectory = path == null ? null : path.toFile();
    return this;
  }

  /** The variables set on this command line (mutable). */
  public Map<String, String> getEnvironment() {
    return environment;
  }

  public GeneralCommandLine withEnvironment(Map<String, String> environment) {
    if (environment != null) this.environment.putAll(environment);
    return this;
  }

  public GeneralCommandLine withEnvironment(String name, String value) {
    environment.put(name, value);
    return this;
  }

  public ParentEnvironmentType getParentEnvironmentType() {
    return parentEnvironmentType;
  }

  public GeneralCommandLine withParentEnvironmentType(ParentEnvironmentType type) {
    parentEnvironmentType = type;
    return this;
  }

  public boolean isPassParentEnvironment() {
    return parentEnvironmentType != ParentEnvironmentType.NONE;
  }

  public void setPassParentEnvironment(boolean pass) {
    parentEnvironmentType = pass ? ParentEnvironmentType.CONSOLE : ParentEnvironmentType.NONE;
  }

  /** The environment the process inherits. */
  public Map<String, String> getParentEnvironment() {
    return parentEnvironmentType == ParentEnvironmentType.NONE ? Map.of() : System.getenv();
  }

  /** The inherited environment with this command line's variables over it. */
  public Map<String, String> getEffectiveEnvironment() {
    Map<String, String> result = new LinkedHashMap<>(getParentEnvironment());
    result.putAll(environment);
    return result;
  }

  public Charset getCharset() {
    return charset;
  }

  public GeneralCommandLine withCharset(Charset charset) {
    this.charset = charset;
    return this;
  }

  public boolean isRedirectErrorStream() {
    return redirectErrorStream;
  }

  public GeneralCommandLine withRedirectErrorStream(boolean redirect) {
    redirectErrorStream = redirect;
    return this;
  }

  public List<String> getCommandLineList(String exeOverride) {
    List<String> list = new ArrayList<>();
    list.add(exeOverride != null ? exeOverride : exePath);
    list.addAll(parametersList.getList());
    return list;
  }

  public String getCommandLineString() {
    return ParametersListUtil.join(getCommandLineList(null));
  }

  private java.io.File inputFile;

  /** The file the process reads as its standard input. */
  public java.io.File getInputFile() {
    return inputFile;
  }

  public GeneralCommandLine withInput(java.io.File file) {
    inputFile = file;
    return this;
  }

  public Process createProcess() throws ExecutionException {
    if (exePath == null || exePath.isEmpty()) throw new ExecutionException("Executable is not specified");
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
    if (workDirectory != null) {
      if (!workDirectory.isDirectory()) throw new ExecutionException("Cannot start process, the working directory '" + workDirectory + "' does not exist");
      builder.directory(workDirectory);
    }
    Map<String, String> env = builder.environment();
    if (parentEnvironmentType == ParentEnvironmentType.NONE) env.clear();
    env.putAll(environment);
    builder.redirectErrorStream(redirectErrorStream);
    if (inputFile != null) builder.redirectInput(inputFile);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new com.intellij.execution.process.ProcessNotCreatedException(e.getMessage(), e, this);
    }
  }

  @Override
  public String toString() {
    return getCommandLineString();
  }
}
