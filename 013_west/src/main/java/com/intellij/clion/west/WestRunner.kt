/*
 * Builds and runs west command lines from a project's WestProfile, for both CMake-based build
 * steps and short queries whose output is captured. Build steps flow from runWestBuild through
 * getWestBuildCommandArguments into runWest, which builds a command line with CPPBuildUtil and
 * hands it to CMakeRunner. Queries (version, help, debugserver context, board listing) go through
 * executeWestCommand, which creates a process handler in the CMake workspace directory and
 * collects its output. Board listing runs west twice: first the help for the boards command, to
 * learn which output fields exist, then the listing with a format built to match those fields.
 */
package com.intellij.clion.west

import com.intellij.clion.west.settings.WestProfile
import com.intellij.clion.west.settings.WestSettings
import com.intellij.clion.west.settings.calculateWestBuildDirPath
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.Strings
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPBuildUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import java.nio.file.Path

object WestRunner {
  private const val VERSION = "--version"

  const val BUILD = "build"
  const val BUILD_DIR = "--build-dir"
  private const val CMAKE_ONLY = "--cmake-only"
  private const val BOARDS = "boards"
  const val DEBUGSERVER = "debugserver"
  private const val CONTEXT = "--context"

  private const val HELP = "-h"

  /**
   * Separates west build options from the options passed on to CMake; it is also the token looked
   * for inside the profile's own build options.
   */
  private const val BUILD_OPTION_SEPARATOR = "--"

  private const val BOARD_OUTPUT_FORMAT_FLAG = "-f"
  private const val BOARD_NAME_OUTPUT_FORMAT = "{name}"
  private const val BOARD_QUALIFIERS_OUTPUT_FORMAT = "{qualifiers}"
  private const val BOARD_REVISIONS_OUTPUT_FORMAT = "{revisions}"
  private const val BOARD_OUTPUT_FORMAT_SEPARATOR = ";"

  /**
   * Qualifier lists are always split on a comma; revision lists may use a comma or a space, and
   * the parser picks whichever appears.
   */
  private const val NEW_REVISIONS_SEPARATOR = ","
  private const val OLD_REVISIONS_SEPARATOR = " "

  /**
   * Runs the profile's west executable in parameters.outputDir with parameters.parameters as its
   * arguments, merging in the extra environment derived from the profile and
   * parameters.additionalEnvironment. parameters.environment must be non-null, or the !! throws
   * before anything starts.
   */
  private fun runWest(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunner.CMakeOutput {
    val profile = resolveWestProfile(project, parameters)
    val myEnvironment = parameters.environment!!
    val zephyrProject = parameters.additionalEnvironment
    val envs = collectAdditionalEnvironment(project, myEnvironment, profile, zephyrProject)
    val myWestExecutable = profile.westExecutable
    val cl = try {
      CPPBuildUtil.buildCommandLine(parameters.environment, myWestExecutable, parameters.outputDir, parameters.parameters, parameters.isPassSystemEnvironment, envs, false)
    }
    catch (ex: ExecutionException) {
      throw CMakeException(ex)
    }
    val output: CMakeRunner.CMakeOutput
    output = try {
      CMakeRunner.runCMakeBasedTool(parameters, cl)
    }
    catch (ex: CMakeException) {
      // If the process could not be created, the error names the configured executable. Any other
      // CMakeException is wrapped again as a cause.
      ex.cause.let { cause ->
        if (cause is ProcessNotCreatedException) {
          throw CMakeException(CLionWestBundle.message("west.executable.failed.to.launch", myWestExecutable, cause.message ?: ""))
        }
        else {
          throw CMakeException(ex)
        }
      }
    }
    return output
  }

  /**
   * The result is ordered as: build, an optional --cmake-only, an optional --board=, --build-dir
   * with its path, the profile's build options, the source directory, then the CMake options. If
   * the profile options contain "--", the part before it precedes the source dir, and the part
   * from "--" onward follows it. cmakeOptions are then appended with no second separator. Example:
   * options "-p always -- -DA=1", board b and cmakeOptions [-DB=2] give build --board=b
   * --build-dir <dir> -p always <src> -- -DA=1 -DB=2.
   */
  internal fun getWestBuildCommandArguments(project: Project,
                                            environment: CPPEnvironment,
                                            profile: WestProfile,
                                            cmakeOnly: Boolean = false,
                                            cmakeOptions: List<String> = emptyList(),): List<String> {
    var buildOptionsList = profile.buildOptions?.let { ParametersList.parse(it) }
    val indexOfCMakeSeparator = buildOptionsList?.indexOf(BUILD_OPTION_SEPARATOR) ?: -1

    val path = CMakeWorkspace.getInstance(project).projectPath
    val pathString = path.toString()
    // The source directory is the CMake workspace root, converted to the toolchain environment's
    // path form.
    val sourceDir = environment.toEnvPath(pathString)

    // profile.buildDir is resolved against the workspace root, so a relative value lands inside
    // the project. An absolute value is kept as is by Path.resolve.
    val buildDir = CMakeWorkspace.getInstance(project).projectPath.resolve(profile.buildDir)
      .toAbsolutePath().toString()

    val westBuildArguments = mutableListOf<String>()
    westBuildArguments.add(BUILD)

    if (cmakeOnly) westBuildArguments.add(CMAKE_ONLY)

    profile.boardName?.let {
      westBuildArguments.add("--board=$it")
    }
    westBuildArguments.add(BUILD_DIR)
    westBuildArguments.add(environment.toEnvPath(buildDir))
    if (buildOptionsList != null) {
      if (indexOfCMakeSeparator >= 0) {
        val beforeCMakeSep = buildOptionsList.slice(0..<indexOfCMakeSeparator)
        val afterCMakeSep = buildOptionsList.slice(indexOfCMakeSeparator..<buildOptionsList.size)
        westBuildArguments.addAll(beforeCMakeSep)
        westBuildArguments.add(sourceDir)
        westBuildArguments.addAll(afterCMakeSep)
        westBuildArguments.addAll(cmakeOptions)
      }
      else {
        westBuildArguments.addAll(buildOptionsList)
        westBuildArguments.add(sourceDir)
        addCMakeOptions(westBuildArguments, cmakeOptions)
      }
    }
    else {
      westBuildArguments.add(sourceDir)
      addCMakeOptions(westBuildArguments, cmakeOptions)
    }

    return westBuildArguments
  }

  /**
   * The separator is added only when options exist, so an empty list leaves no trailing "--".
   */
  private fun addCMakeOptions(list: MutableList<String>, cmakeOptions: List<String>) {
    if (cmakeOptions.isEmpty()) return
    list.add(BUILD_OPTION_SEPARATOR)
    list.addAll(cmakeOptions)
  }

  /**
   * The step's original arguments become the CMake options after "--". The step's argument list is
   * then replaced by the full west build command before running.
   */
  internal fun runWestBuild(project: Project, parameters: CMakeRunnerStep.Parameters, cmakeOnly: Boolean): CMakeRunner.CMakeOutput {
    val west = resolveWestProfile(project, parameters)
    val env = parameters.environment!!
    val buildArgs = getWestBuildCommandArguments(
      project,
      env,
      west,
      cmakeOnly,
      parameters.parameters
    )
    val newParameters = parameters.withParameters(buildArgs)
    return runWest(project, newParameters)
  }

  private fun resolveWestProfile(
    project: Project,
    parameters: CMakeRunnerStep.Parameters,
  ): WestProfile {
    // The step must carry a profile name in its user data; if it is absent, the !! throws.
    val profileName = parameters.getUserData(CMakeRunnerStep.Parameters.PROFILE_NAME)!!
    return WestSettings.getInstance(project).westProfileFor(profileName)
  }

  @Throws(ExecutionException::class)
  internal suspend fun runWestVersion(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile, executable: String): ProcessOutput =
    executeWestCommand(project, cppEnvironment, westProfile,  listOf(VERSION), executable)

  @Throws(ExecutionException::class)
  internal suspend fun runWestDebugserverContext(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile, executable: String): ProcessOutput =
    executeWestCommand(project, cppEnvironment, westProfile,  listOf(DEBUGSERVER, CONTEXT, "$BUILD_DIR=${cppEnvironment.toEnvPath(project.calculateWestBuildDirPath())}"), executable)

  @Throws(ExecutionException::class)
  internal suspend fun runWestHelp(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile): ProcessOutput =
    executeWestCommand(project, cppEnvironment, westProfile,  listOf(HELP))

  /**
   * Field support is detected by looking for the field descriptions in the help text. Each
   * non-blank line of the listing expands to one name per revision and qualifier pair. Example:
   * "b;q1,q2;A" gives b@A/q1 and b@A/q2. "b;q1;None" gives b/q1, and a line with no qualifiers or
   * revisions gives just b.
   */
  @Throws(ExecutionException::class)
  suspend fun extractWestBoards(project: Project, environment: CPPEnvironment, westProfile: WestProfile, executableName: String? = null): List<String> {
    val helpOutput = runWestBoardsWithHelp(project, environment, westProfile, executableName)

    val qualifiersSupported = helpOutput.stdout.contains("qualifiers: board qualifiers")
    val revisionsSupported = helpOutput.stdout.contains("revisions: list of board revisions")

    val outputFormat = this.getBoardsOutputFormat(qualifiersSupported, revisionsSupported)

    val outputWithoutFormatArgs = runWestBoards(project, environment, westProfile, executableName, format = outputFormat)

    return outputWithoutFormatArgs.stdout.lineSequence().filter { it.isNotBlank() }.map { parseBoardLine(it, qualifiersSupported, revisionsSupported) }
      .flatMap { (boardName, qualifiers, revisions) ->
        when {
          qualifiers.isEmpty() && revisions.isEmpty() -> {
            listOf(boardName)
          }
          qualifiers.isEmpty() -> {
            revisions.map { revision -> "$boardName@$revision" }
          }
          revisions.isEmpty() -> {
            qualifiers.map { qualifier -> "$boardName/$qualifier" }
          }
          else -> {
            revisions.flatMap { revision ->
              qualifiers.map { qualifier -> "$boardName@$revision/$qualifier" }
            }
          }
        }
      }
      .toList()
  }

  /**
   * Fields follow the order set by getBoardsOutputFormat. The name is field 0, qualifiers are
   * field 1 when supported, and revisions are the next field after those. Empty qualifier entries
   * are dropped, and revision entries equal to "None" are dropped. Example: "b;;None" with both
   * fields supported yields ("b", [], []).
   */
  private fun parseBoardLine(line: String, qualifiersSupported: Boolean, revisionsSupported: Boolean): Triple<String, List<String>, List<String>> {
    val parts = line.split(BOARD_OUTPUT_FORMAT_SEPARATOR)
    val boardName = parts[0]
    val qualifiers = if (qualifiersSupported) { parts[1].split(NEW_REVISIONS_SEPARATOR).mapNotNull { Strings.nullize(it) } } else { emptyList() }
    val revisions = if (revisionsSupported) {
      val revisionPosition = if (qualifiersSupported) 2 else 1
      val revisionsStr = parts[revisionPosition]
      // A comma anywhere in the field selects comma splitting; otherwise the field is split on
      // spaces.
      val revisionSep = if (revisionsStr.contains(NEW_REVISIONS_SEPARATOR)) NEW_REVISIONS_SEPARATOR else OLD_REVISIONS_SEPARATOR
      parts[revisionPosition].split(revisionSep).mapNotNull { Strings.nullize(it, "None") }
    } else {
      emptyList()
    }
    return Triple(boardName, qualifiers, revisions)
  }

  /**
   * The format always starts with the name placeholder and appends each supported field behind a
   * ";". With both fields supported it is "{name};{qualifiers};{revisions}", which parseBoardLine
   * splits back apart.
   */
  private fun getBoardsOutputFormat(qualifiersSupported: Boolean, revisionsSupported: Boolean): String {
    return buildString {
      append(BOARD_NAME_OUTPUT_FORMAT)
      if (qualifiersSupported) {
        append(BOARD_OUTPUT_FORMAT_SEPARATOR)
        append(BOARD_QUALIFIERS_OUTPUT_FORMAT)
      }
      if (revisionsSupported) {
        append(BOARD_OUTPUT_FORMAT_SEPARATOR)
        append(BOARD_REVISIONS_OUTPUT_FORMAT)
      }
    }
  }

  @Throws(ExecutionException::class)
  private suspend fun runWestBoards(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile, executable: String?, format: String): ProcessOutput =
    executeWestCommand(project, cppEnvironment, westProfile,  listOf(BOARDS, BOARD_OUTPUT_FORMAT_FLAG, format), executable)

  @Throws(ExecutionException::class)
  private suspend fun runWestBoardsWithHelp(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile, executable: String?): ProcessOutput =
    executeWestCommand(project, cppEnvironment, westProfile,  listOf(BOARDS, HELP), executable)

  @Throws(ExecutionException::class)
  private suspend fun executeWestCommand(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile, params: List<String>, executable: String? = null): ProcessOutput {
    val workspace = CMakeWorkspace.getInstanceAsync(project)
    return runWest {
      createProcessHandler(cppEnvironment, workspace.projectPath, project, params, westProfile, executable)
    }
  }


  /**
   * The supplier is wrapped in a handler provider and paired with an output capturer.
   * CidrCoroutineHelper.withProcessHandleDestroy then returns the captured ProcessOutput.
   */
  private suspend fun runWest(processHandlerSupplier: () -> ProcessHandler): ProcessOutput {
    return CidrCoroutineHelper.withProcessHandleDestroy(WestRunnerProcessHandlerProvider(processHandlerSupplier), WestRunnerProcessOutputCapturer())
  }

  /**
   * Unlike the build path, this always passes the system environment through. It also adds
   * CPPBuildUtil's extra build environment and enables captured output on the host machine's
   * process builder. A ProcessTerminatedListener tied to the project is attached before the
   * handler is returned.
   */
  @Throws(ExecutionException::class)
  internal fun createProcessHandler(
    environment: CPPEnvironment,
    workingDir: Path,
    project: Project,
    params: List<String>,
    westProfile: WestProfile,
    executable: String? = null,
  ): BaseProcessHandler<*> {
    // No workspace-specific extra environment is passed here, unlike the build path, which
    // supplies parameters.additionalEnvironment.
    val envs = collectAdditionalEnvironment(project, environment, westProfile)

    val cl = CPPBuildUtil.buildCommandLine(environment, executable ?: westProfile.westExecutable, workingDir, params, true,
                                           envs, false)
    CPPBuildUtil.setAdditionalBuildEnvironment(cl)
    val handler = environment.hostMachine.createProcessBuilder().withCapturedOutput(true).build(cl)
    ProcessTerminatedListener.attach(handler, project)
    return handler
  }
}
