/*
 * Runs a CMake configure step (`cmake -S <project> -B <generation dir>`) for the CMake profile
 * named by the execution target, optionally with CMake's debugger attached through a pipe.
 * `startProcess` resolves the run configuration, target, profile, environment, toolchain and CMake
 * tool in turn, throwing an `ExecutionException` at the first missing piece. It then has
 * `getCMakeCommandLine` assemble the arguments and environment. The debug protocol and pipe path
 * are set through the setters and must be set before `startProcess` runs under the "Debug"
 * executor. `startProcess` also records the profile name that `getConsoleBuilder` hands to the
 * console filter.
 */
package com.jetbrains.cidr.cpp.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.io.BaseOutputReader;
import com.jetbrains.cidr.PredefinedVariables;
import com.jetbrains.cidr.cpp.CMakeBundle;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget;
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool;
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment;
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CMakeRunProfileState extends CommandLineState {
  /**
   * The returned process handler carries the profile's `CPPEnvironment` under this key, so code
   * holding only the handler can recover it.
   */
  static final Key<CPPEnvironment> CPP_ENVIRONMENT_KEY = Key.create("CMakeRunProfileState.CPPEnvironment");
  private @Nullable String myDebugPipePath;
  private @NotNull CMakeExecutableTool.CMakeDebugProtocol myDebugProtocol = CMakeExecutableTool.CMakeDebugProtocol.NONE;
  /**
   * Stays null until `startProcess` has resolved a profile, so a console filter built before then
   * receives null.
   */
  private String myCMakeProfileName;

  public CMakeRunProfileState(ExecutionEnvironment environment) {
    super(environment);
  }

  @Override
  protected @NotNull ProcessHandler startProcess() throws ExecutionException {
    try {
      Project project = getEnvironment().getProject();
      CMakeWorkspace cmakeWorkspace = CMakeWorkspace.getInstance(project);
      // `tryCast` yields null for any other run profile type, which is reported as an unexpected
      // configuration.
      CMakeListRunConfiguration config = ObjectUtils.tryCast(getEnvironment().getRunProfile(), CMakeListRunConfiguration.class);
      if (config == null) {
        throw new ExecutionException(CMakeBundle.message("cmake.dbg.unexpected.run.configuration.type"));
      }

      ExecutionTarget target = getEnvironment().getExecutionTarget();
      // This also rejects a null target, since `instanceof` is false for null.
      if (!(target instanceof CMakeBuildProfileExecutionTarget)) {
        throw new ExecutionException(ProgramRunnerUtil.getCannotRunOnErrorMessage(getEnvironment().getRunProfile(), target));
      }

      String cmakeProfileName = ((CMakeBuildProfileExecutionTarget) target).getProfileName();
      CMakeProfileInfo cmakeProfileInfo = cmakeWorkspace.getCMakeProfileInfoByName(cmakeProfileName);
      if (cmakeProfileInfo == null) {
        throw new ExecutionException(CMakeBundle.message("cmake.dbg.cmake.profile.not.found", cmakeProfileName));
      }

      myCMakeProfileName = cmakeProfileInfo.getProfile().getName();

      CPPEnvironment environment = cmakeProfileInfo.getEnvironment();
      // A profile without an environment is reported the same way as one without a toolchain.
      CPPToolchains.Toolchain toolchain = environment != null ? environment.getToolchain() : null;
      if (toolchain == null) {
        throw new ExecutionException(CMakeBundle.message("cmake.dbg.toolchain.not.found"));
      }

      // Remote-like toolsets are refused here, before any command line is built.
      if (!isSupportedToolchain(toolchain)) {
        throw new ExecutionException(CMakeBundle.message("cmake.dbg.toolchain.not.supported"));
      }

      CMakeExecutableTool tool = environment.getCMake();
      if (tool == null) {
        throw new ExecutionException(CMakeBundle.message("cmake.dbg.failed.to.create.cmake.tool"));
      }

      GeneralCommandLine cmd = getCMakeCommandLine(project, cmakeWorkspace, tool, cmakeProfileInfo, environment);
      environment.prepare(cmd, CidrToolEnvironment.PrepareFor.BUILD);
      cmd.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
      // A toolchain environment file is applied only when one is configured, so an empty setting
      // adds nothing.
      if (StringUtil.isNotEmpty(toolchain.getEnvironment())) {
        environment.applyEnvironmentFromFile(toolchain.getEnvironment(), cmd);
      }

      OSProcessHandler processHandler = new OSProcessHandler(cmd) {
        @Override
        protected @NotNull BaseOutputReader.Options readerOptions() {
          // The output reader is tuned for a process that mostly stays silent, which fits a
          // configure run that may sit waiting on the debugger.
          return BaseOutputReader.Options.forMostlySilentProcess();
        }

        @Override
        public void notifyTextAvailable(@NotNull String text, @NotNull Key outputType) {
          super.notifyTextAvailable(text, outputType);
          // Each output chunk still reaches the console through `super`, and is also mirrored to
          // the debug log.
          CMakeDapDebugProcess.getLOG().debug("CMake output: " + text);
        }
      };
      processHandler.putUserData(CPP_ENVIRONMENT_KEY, environment);
      return processHandler;
    }
    catch (ExecutionException e) {
      throw e;
    }
    catch (Exception e) {
      CMakeDapDebugProcess.getLOG().warn("Failed to start cmake", e);
      throw new ExecutionException(CMakeBundle.message("cmake.dbg.failed.to.start.cmake"), e);
    }
  }

  @NotNull
  private GeneralCommandLine getCMakeCommandLine(@NotNull Project project,
                                                 @NotNull CMakeWorkspace cmakeWorkspace,
                                                 @NotNull CMakeExecutableTool tool,
                                                 @NotNull CMakeProfileInfo cmakeProfileInfo,
                                                 @NotNull CPPEnvironment environment)
    throws ExecutionException {
    CMakeGeneratorParameters generatorParameters =
      CMakeGeneratorParameters.calculateFromProfileInfo(project, cmakeProfileInfo, 0);
    List<String> cmakeParams;
    if (generatorParameters != null) {
      // `-G` is left out when the additional options already name a generator or the profile opts
      // out of one, so the generator is never given twice.
      boolean hasUserSpecifiedGenerator =
        CMakeGeneratorUtils.hasUserSpecifiedGenerator(generatorParameters.getAdditionalOptions()) || cmakeProfileInfo.getProfile().getNoGenerator();

      ParametersList cmakeParamList = new ParametersList();
      if (!hasUserSpecifiedGenerator) {
        cmakeParamList.add("-G");
        cmakeParamList.add(generatorParameters.getGeneratorSpec().asCommandLineOption());
      }

      // `addParametersString` splits the option string into separate arguments, and an empty build
      // type option adds nothing.
      String buildTypeOption = CMakeGeneratorUtils.getBuildTypeOption(generatorParameters.getBuildType());
      if (StringUtil.isNotEmpty(buildTypeOption)) {
        cmakeParamList.addParametersString(buildTypeOption);
      }

      cmakeParamList.addAll(generatorParameters.getAdditionalOptions());
      cmakeParams = cmakeParamList.getList();
    }
    else {
      // Without generator parameters, CMake gets only the executable, any debugger flags and the
      // `-S`/`-B` pair.
      cmakeParams = new ArrayList<>();
    }

    List<String> params = new ArrayList<>();
    params.add(tool.getExecutablePath());

    // Only the "Debug" executor requests debugging. Protocol NONE fails, and DAP also needs a pipe
    // path. A protocol other than NONE or DAP passes through without extra flags.
    if ("Debug".equals(getEnvironment().getExecutor().getId())) {
      if (myDebugProtocol == CMakeExecutableTool.CMakeDebugProtocol.NONE) {
        throw new ExecutionException(CMakeBundle.message("cmake.dbg.debug.is.not.supported"));
      }

      if (myDebugProtocol == CMakeExecutableTool.CMakeDebugProtocol.DAP) {
        if (myDebugPipePath == null) {
          throw new ExecutionException(CMakeBundle.message("cmake.dbg.debug.pipe.missing"));
        }

        params.add("--debugger");
        params.add("--debugger-pipe=" + myDebugPipePath);
      }
    }

    // Argument order is executable, debugger flags, source, build, then profile options, e.g.
    // `cmake --debugger --debugger-pipe=P -S /proj -B /proj/build -G <spec> <build type option>
    // <extra options>`.
    params.add("-S");
    // `toEnvPath` converts the host path into the form the environment's tools expect.
    params.add(environment.toEnvPath(cmakeWorkspace.getProjectPath().toAbsolutePath().toString()));
    params.add("-B");
    params.add(environment.toEnvPath(cmakeProfileInfo.getGenerationDir().getAbsolutePath()));
    params.addAll(cmakeParams);

    GeneralCommandLine cmd = new GeneralCommandLine(params);
    // The profile's extra environment variables are applied only when generator parameters exist;
    // `startProcess` later forces the CONSOLE parent environment type regardless.
    if (generatorParameters != null) {
      if (generatorParameters.getPassSystemEnvironment()) {
        cmd.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE);
      }
      cmd.withEnvironment(generatorParameters.getAdditionalEnvironment());
    }

    // Every predefined IDE variable is exported as TRUE so the CMake scripts can detect that the
    // IDE launched them.
    for (String variable : PredefinedVariables.getIDEVariables()) {
      cmd.withEnvironment(variable, "TRUE");
    }

    // CMake runs from the generation directory, the same directory passed after `-B`.
    cmd.setWorkDirectory(cmakeProfileInfo.getGenerationDir());
    return cmd;
  }

  @Override
  public TextConsoleBuilder getConsoleBuilder() {
    TextConsoleBuilder result = super.getConsoleBuilder();
    // The filter gets the profile name recorded by `startProcess`, letting it interpret debugger
    // output for that profile.
    result.addFilter(new CMakeDebugConsoleFilterProvider.CMakeDebuggerFilter(getEnvironment().getProject(), myCMakeProfileName));
    return result;
  }

  public @Nullable String getDebugPipePath() {
    return myDebugPipePath;
  }

  public void setDebugPipePath(@Nullable String debugPipePath) {
    this.myDebugPipePath = debugPipePath;
  }

  public @NotNull CMakeExecutableTool.CMakeDebugProtocol getDebugProtocol() {
    return myDebugProtocol;
  }

  public void setDebugProtocol(@NotNull CMakeExecutableTool.CMakeDebugProtocol debugProtocol) {
    this.myDebugProtocol = debugProtocol;
  }

  /**
   * A toolchain is supported exactly when its toolset kind is not remote-like; `startProcess`
   * relies on this check, and it is public so other code can apply the same rule.
   */
  public static boolean isSupportedToolchain(@NotNull CPPToolchains.Toolchain toolchain) {
    CPPToolSet.Kind toolsetKind = toolchain.getToolSetKind();
    return !toolsetKind.isRemoteLike();
  }
}
