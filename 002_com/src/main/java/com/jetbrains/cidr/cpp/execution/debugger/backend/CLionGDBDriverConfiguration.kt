/*
 * Configures how GDB is found, launched and prepared for CLion debugging, from either a toolchain
 * or a ready C++ environment. Construction resolves the environment, creating one from the
 * toolchain when none is given, looks up GDB from it, and defaults the working directory to the
 * project directory. Each method that builds a driver, command line or process handler first calls
 * reportEnvAndGDBProblems, so environment and GDB problems surface before any process starts. Both
 * command-line paths then go through prepareCommandLine. Path conversion, host machine and attach
 * support all delegate to the environment.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.execution.ExecutionException
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.system.OS
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.GDB
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.debugger.CidrDebuggerPathManager
import com.jetbrains.cidr.execution.debugger.CidrDebuggerSettings
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File
import java.nio.file.Paths
import kotlin.jvm.JvmOverloads

open class CLionGDBDriverConfiguration private constructor(
  val project: Project,
  toolchain: CPPToolchains.Toolchain?,
  environment: CPPEnvironment?,
  private val isElevated: Boolean,
  private val isEmulateTerminal: Boolean = false,
) : GDBDriverConfiguration(), CLionDebuggerFuncAsmTranslatorProvider {
  /**
   * Shared by environment creation and the GDB check; reportEnvAndGDBProblems reads it on every
   * call.
   */
  private val envAndGDBProblems = EnvironmentProblems()

  /**
   * Can be null, and members that call checkNotNull on it then throw IllegalStateException.
   */
  val cppEnvironment: CPPEnvironment?
  private val gdb: GDB?

  @Volatile
  private var myGdbChecked = false

  /**
   * Defaults to the project directory found in init; when null, null is passed to
   * withWorkingDirectory.
   */
  var gdbWorkingDirectory: String? = null
  /**
   * Applied last in prepareCommandLine, after the environment and the HOME fallback.
   */
  var gdbEnvironmentVars: EnvironmentVariablesData? = null

  /**
   * Null means no explicit choice, and isContinueAfterAttachNeeded then falls back to the advanced
   * setting.
   */
  @Volatile
  private var myIsContinueAfterAttach: Boolean? = null
  private val POSIX_HOME_ENV_VAR_NAME = "HOME"
  private val WIN_HOME_ENV_VAR_NAME = "USERPROFILE"

  /**
   * The environment is built from the toolchain during init.
   */
  @JvmOverloads
  constructor(project: Project,
              toolchain: CPPToolchains.Toolchain?,
              isElevated: Boolean = false,
              isEmulateTerminal: Boolean = false)
    : this(project, toolchain, null, isElevated, isEmulateTerminal)

  /**
   * Reuses a ready environment and takes the toolchain from it.
   */
  @JvmOverloads
  constructor(project: Project,
              environment: CPPEnvironment,
              isElevated: Boolean = false,
              isEmulateTerminal: Boolean = false)
    : this(project, environment.toolchain, environment, isElevated, isEmulateTerminal)

  init {
    // A created environment can be null; its problems land in envAndGDBProblems and are reported
    // by the launch methods.
    val environmentToUse = environment ?: CPPToolchains.createCPPEnvironment(project, toolchain, envAndGDBProblems, false)
    this.cppEnvironment = environmentToUse
    // GDB is looked up once, and getGDBExecutablePath fails if it is null here.
    this.gdb = cppEnvironment?.refreshAndGetGDB()

    gdbWorkingDirectory = ProjectUtil.guessProjectDir(project)?.let { VfsUtil.virtualToIoFile(it)?.absolutePath }
  }

  @Throws(ExecutionException::class)
  override fun createDriver(handler: DebuggerDriver.Handler,
                            architectureType: ArchitectureType): DebuggerDriver {
    reportEnvAndGDBProblems()
    return super.createDriver(handler, architectureType)
  }

  @Throws(ExecutionException::class)
  fun createCommandLine(): GeneralCommandLine {
    reportEnvAndGDBProblems()

    // GDB runs with the MI2 machine interface so the driver can parse its replies.
    val commandLine = GeneralCommandLine()
      .withExePath(getGDBExecutablePath())
      .withParameters("--interpreter=mi2")
    setupCommonParameters(commandLine)
    prepareCommandLine(commandLine)
    return commandLine
  }

  /**
   * Order matters: the environment is prepared first, then the working directory, then the HOME
   * fallback checked against the effective environment, then user variables. Example: on Windows
   * with USERPROFILE=C:\Users\dev and no HOME, HOME becomes C:\Users\dev.
   */
  private fun prepareCommandLine(commandLine: GeneralCommandLine) {
    checkNotNull(cppEnvironment)
    cppEnvironment.prepare(commandLine, CidrToolEnvironment.PrepareFor.RUN)
    val workingDir = gdbWorkingDirectory?.let { Paths.get(it) }
    commandLine.withWorkingDirectory(workingDir)
    // On Windows, fall back to USERPROFILE when HOME is not set
    if (cppEnvironment.hostMachine.os == OS.Windows && commandLine.effectiveEnvironment[POSIX_HOME_ENV_VAR_NAME] == null) {
      commandLine.environment.putIfAbsent(POSIX_HOME_ENV_VAR_NAME, commandLine.effectiveEnvironment[WIN_HOME_ENV_VAR_NAME])
    }
    gdbEnvironmentVars?.configureCommandLine(commandLine, true)
  }

  @Throws(ExecutionException::class)
  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    reportEnvAndGDBProblems()

    val commandLine = super.createDriverCommandLine(driver, architectureType)

    // Gives the driver the bundled STL pretty printers path with forward slashes, and the user's
    // choice whether to enable them.
    commandLine.putUserData(GDBDriver.PRETTY_PRINTERS_PATH,
                            FileUtil.toSystemIndependentName(
                              CidrDebuggerPathManager.getBundledGDBSTLPrettyPrinters().absolutePath))
    commandLine.putUserData(GDBDriver.ENABLE_STL_PRETTY_PRINTERS, CidrDebuggerSettings.getInstance().isStlRenderersEnabled)

    prepareCommandLine(commandLine)
    return commandLine
  }

  @Throws(ExecutionException::class)
  override fun createDebugProcessHandler(commandLine: GeneralCommandLine): BaseProcessHandler<*> {
    reportEnvAndGDBProblems()
    return super.createDebugProcessHandler(commandLine)
  }

  override fun createInstaller(commandLine: GeneralCommandLine): Installer {
    // The environment's installer wins, and the base one is used only when the environment is null
    // or returns none.
    cppEnvironment?.createInstaller(commandLine)?.let { return@createInstaller it }
    return super.createInstaller(commandLine)
  }

  override fun getGDBExecutablePath(): String = checkNotNull(gdb).executablePath

  override fun convertToLocalPath(absolutePath: String?): String? = checkNotNull(cppEnvironment).toLocalPathAndCopyIfDoesNotExist(absolutePath)

  override fun convertToEnvPath(localPath: String?): String? = checkNotNull(cppEnvironment).toEnvPath(localPath)

  override fun getHostMachine(): HostMachine = checkNotNull(cppEnvironment).hostMachine

  /**
   * Attach is reported as unsupported on macOS hosts.
   */
  override fun isAttachSupported(): Boolean = checkNotNull(cppEnvironment).hostMachine.os != OS.macOS

  override fun isElevated(): Boolean = isElevated

  override fun emulateTerminal(): Boolean = isEmulateTerminal

  override fun canChangeContinueAfterAttach(): Boolean = true

  override fun setContinueAfterAttachNeeded(value: Boolean?) {
    myIsContinueAfterAttach = value
  }

  override fun isContinueAfterAttachNeeded(): Boolean {
    // Example: with no explicit value and clion.keep.process.suspended.after.attach set to true,
    // this returns false, so the process stays suspended.
    return myIsContinueAfterAttach ?: (!AdvancedSettings.getBoolean("clion.keep.process.suspended.after.attach"))
  }

  /**
   * The assembly view disassembles with the same GDB binary used for debugging.
   */
  override fun getTranslators(executable: File,
                              archType: ArchitectureType,
                              editor: Editor,
                              function: CLionShowAssemblyFuncInfoProvider.FuncInfo): List<CidrTranslator> = listOf(CLionGDBFuncAsmTranslator(archType, getGDBExecutablePath(), executable, function))

  /**
   * The string contains "null" when no GDB was found.
   */
  override fun getDesignator() = javaClass.name + ":" + gdb?.executablePath

  override fun isPrepareGdbIndexes(): Boolean {
    return AdvancedSettings.getBoolean("clion.debug.prepare.gdb.indexes")
  }

  override fun getGdbIndexAdvancedSettingsText(): String? {
    return CLionExecutionBundle.message("advanced.setting.clion.debug.prepare.gdb.indexes")
  }

  @Throws(ExecutionException::class)
  protected open fun reportEnvAndGDBProblems() {
    if (!myGdbChecked) {
      cppEnvironment?.checkGDBProblems(project, envAndGDBProblems)
      myGdbChecked = true
    }
    envAndGDBProblems.throwAsExecutionException()
  }

  override fun enableInstructionBreakpointAdjustment() = true
}
