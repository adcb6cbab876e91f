/*
 * Configures the LLDB debugger driver for a CLion toolchain and its C++ environment. The init
 * block resolves the environment, creating one from the toolchain when none is given and
 * collecting any problems in envProblems. It also records the project directory as lldb's working
 * directory and applies a custom lldb path. Collected problems are rethrown as execution errors
 * when a driver, command line or process handler is created. MSVC or Windows-toolset environments
 * switch stepping to script classes and prefer Natvis rendering. An explicit continue-after-attach
 * value overrides the advanced setting.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.translateCode.CidrTranslator
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VfsUtil
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.cpp.actions.CLionShowAssemblyFuncInfoProvider
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains.Toolchain
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.Handler
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriver
import com.jetbrains.cidr.execution.debugger.backend.lldb.LLDBDriverConfiguration
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.system.HostMachine
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File

open class CLionLLDBDriverConfiguration
private constructor(
  project: Project,
  val toolchain: Toolchain,
  environment: CPPEnvironment?,
  val isElevated: Boolean = false,
  private val isEmulateTerminal: Boolean = false
) : LLDBDriverConfiguration(), CLionDebuggerFuncAsmTranslatorProvider {
  // Only a toolchain is given here, so init builds the environment from it.
  @JvmOverloads
  constructor(
    project: Project, toolchain: Toolchain,
    isElevated: Boolean = false,
    isEmulateTerminal: Boolean = false
  ) : this(project, toolchain, null, isElevated, isEmulateTerminal)

  // The toolchain is taken from the given environment, and no environment is created in init.
  @JvmOverloads
  constructor(
    project: Project, environment: CPPEnvironment,
    isElevated: Boolean = false,
    isEmulateTerminal: Boolean = false
  ) : this(project, environment.toolchain, environment, isElevated, isEmulateTerminal)

  // Filled only when init creates the environment. It is checked again before each driver-related
  // object is built.
  private val envProblems = EnvironmentProblems()
  // This can be null. Path and host methods then fail in checkNotNull, while isMSVCEnvironment
  // treats null as not MSVC.
  private val cppEnvironment: CPPEnvironment?

  @Volatile
  private var myIsContinueAfterAttach: Boolean? = null
  // This is null when no project directory can be guessed or it has no local file.
  private val lldbWorkingDirectory: String?

  init {
    var environment = environment
    if (environment == null) {
      environment = CPPToolchains.createCPPEnvironment(project, toolchain, envProblems, false)
    }
    this.cppEnvironment = environment
    val file = ProjectUtil.guessProjectDir(project)
    this.lldbWorkingDirectory = if (file != null) VfsUtil.virtualToIoFile(file)?.absolutePath else null

    // The custom path is set only for the CUSTOM_LLDB debugger kind.
    if (toolchain.debugger.kind == CPPDebugger.Kind.CUSTOM_LLDB) {
      setCustomLLDBPath(toolchain.debugger.customPath)
    }
  }

  override fun createDriver(handler: Handler, architectureType: ArchitectureType): LLDBDriver {
    // Problems found while creating the environment are thrown here, before any driver exists.
    envProblems.throwAsExecutionException()

    val driver = super.createDriver(handler, architectureType)
    // The driver is configured only after the base class creates it, so the base defaults come
    // first and the MSVC stepping settings then replace them.
    this.configureDriver(driver)
    return driver
  }

  private val isMSVCEnvironment: Boolean
    get() {
      // A null environment counts as not MSVC.
      val cppEnvironment = this.cppEnvironment ?: return false
      return cppEnvironment.isMSVC || cppEnvironment.isSystemWindowsToolset
    }

  private fun configureDriver(driver: LLDBDriver) {
    if (this.isMSVCEnvironment) {
      this.configureMSVCStepping(driver)
    }
  }

  private fun configureMSVCStepping(driver: LLDBDriver) {
    // The autorun script "jb_lldb_stepping" supplies the stepping classes named below.
    driver.setAutorunScriptName("jb_lldb_stepping")
    driver.setStepIntoClassName("jb_lldb_stepping.StepIn")
    driver.setStepIntoByInstructionClassName("jb_lldb_stepping.StepThroughInstruction")
    driver.setStepOverClassName("jb_lldb_stepping.StepOver")
    driver.setStepOverByInstructionClassName("jb_lldb_stepping.StepOverInstruction")
    // No script class is given for step out.
    driver.setStepOutClassName(null)
  }

  override fun createDriverCommandLine(driver: DebuggerDriver, architectureType: ArchitectureType): GeneralCommandLine {
    envProblems.throwAsExecutionException()
    val line = super.createDriverCommandLine(driver, architectureType)
    // The command line is prepared for RUN within the C++ environment. Without an environment,
    // checkNotNull throws IllegalStateException.
    checkNotNull(cppEnvironment).prepare(line, CidrToolEnvironment.PrepareFor.RUN)
    // The project directory recorded in init is used here, not a directory from the target.
    line.setWorkDirectory(lldbWorkingDirectory)
    return line
  }

  override fun createDebugProcessHandler(commandLine: GeneralCommandLine): BaseProcessHandler<*> {
    envProblems.throwAsExecutionException()
    return super.createDebugProcessHandler(commandLine)
  }

  fun convertToLocalPath(absolutePath: String?): String? {
    // Converts the path through the C++ environment, so it fails in checkNotNull when the
    // environment is null.
    return checkNotNull(cppEnvironment).toLocalPathAndCopyIfDoesNotExist(absolutePath)
  }

  override fun convertToEnvPath(localPath: String?): String? {
    return checkNotNull(cppEnvironment).toEnvPath(localPath)
  }

  fun getHostMachine(): HostMachine {
    return checkNotNull(cppEnvironment).hostMachine
  }

  fun emulateTerminal(): Boolean {
    return isEmulateTerminal
  }

  // This always returns true, so callers may always change the attach behaviour.
  fun canChangeContinueAfterAttach(): Boolean {
    return true
  }

  fun setContinueAfterAttachNeeded(value: Boolean?) {
    this.myIsContinueAfterAttach = value
  }

  fun isContinueAfterAttachNeeded(): Boolean {
    // An explicit value wins. When it is null and the advanced setting is true, the result is
    // false and the process stays suspended after attach.
    return myIsContinueAfterAttach ?: !AdvancedSettings.getBoolean("clion.keep.process.suspended.after.attach")
  }

  override fun getTranslators(
    executable: File,
    archType: ArchitectureType, editor: Editor, function: CLionShowAssemblyFuncInfoProvider.FuncInfo
  ): List<CidrTranslator> {
    // The lldb binary's relative location depends on the host OS: the framework path on Mac,
    // "bin/lldb.exe" on Windows, and "bin/lldb" on other systems.
    val relativePath: String?
    if (SystemInfo.isMac) {
      relativePath = "LLDB.framework/Resources/lldb"
    }
    else if (SystemInfo.isWindows) {
      relativePath = "bin/lldb.exe"
    }
    else {
      relativePath = "bin/lldb"
    }
    // The relative path is resolved for the target architecture before the binary is looked up.
    val pathForArch = LLDBDriverConfiguration.getPathForArch(archType, relativePath)
    val lldbFile: File = getLLDBBinFile(pathForArch, false)
    // One translator is returned, and it uses the lldb binary to disassemble the function in the
    // given executable.
    val translator: CidrTranslator = CLionLLDBFuncAsmTranslator(archType, lldbFile, executable, function, editor)
    return listOf(translator)
  }

  override fun enableInstructionBreakpointAdjustment(): Boolean {
    return true
  }

  override fun getNatvisMode(): NatvisMode {
    // MSVC or Windows-toolset environments prefer Natvis rendering, and all others prefer the
    // built-in renderers.
    if (isMSVCEnvironment) {
      return NatvisMode.PREFER_NATVIS
    }

    return NatvisMode.PREFER_BUILTIN_RENDERERS
  }
}
