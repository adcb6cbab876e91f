/*
 * Sets up a run configuration that opens an existing core dump in a debugger rather than starting
 * a process. One flag, whether debug profiles are enabled, decides three things: which settings
 * editor is shown, which validation path runs and which launcher is built. With profiles on,
 * toolchainData is used; with them off, debuggerData is used. The core dump, symbol file, sysroot
 * and path mappings live in params, which readExternal and the editors replace as a whole.
 * Settings are saved as attributes on the configuration's XML element, with paths in
 * system-independent form.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.execution.configurations.LocatableConfigurationBase
import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.CLionRunConfigurationWithDebugger
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.remote.DebuggerData
import com.jetbrains.cidr.cpp.execution.remote.load
import com.jetbrains.cidr.cpp.execution.remote.save
import com.jetbrains.cidr.cpp.execution.remote.ToolchainData
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrRunProfile

import java.io.File

import org.jdom.Element
import org.jetbrains.annotations.ApiStatus

class CidrCoreDumpRunConfiguration(project: Project, name: String?, factory: ConfigurationFactory = ConfigurationTypeUtil.findConfigurationType(CidrCoreDumpRunConfigurationType::class.java)) :
  LocatableConfigurationBase<CidrCoreDumpRunConfiguration>(project, factory, name),
  RunConfigurationWithSuppressedDefaultRunAction,
  CLionRunConfigurationWithDebugger,
  CidrRunProfile {

  /**
   * On Windows the bundled LLDB is the initial debugger; on other systems the bundled default for
   * the OS is chosen.
   */
  override var debuggerData: DebuggerData =
    DebuggerData(if (SystemInfo.isWindows) CLionDebuggerKind.Bundled.LLDB else CLionDebuggerKind.Bundled.defaultForOS())

  @field:ApiStatus.Internal
  override var toolchainData: ToolchainData = ToolchainData.getDefaultToolchain()

  var params: CidrCoreDumpDebugParameters = CidrCoreDumpDebugParameters()

  override fun getConfigurationEditor(): SettingsEditor<CidrCoreDumpRunConfiguration> {
    return if (CidrDebugProfileManager.getInstance().isEnabled()) CidrCoreDumpRunConfigurationDebugProfileEditor(project)
    else CidrCoreDumpRunConfigurationEditor()
  }

  /**
   * Errors block running, while the symbol-file warning only flags the problem; the checks run in
   * order, so the first failure found is the one reported.
   */
  override fun checkConfiguration() {
    if (CidrDebugProfileManager.getInstance().isEnabled()) {
      checkConfigurationDebugProfilesEnabled()
      return
    }

    val dkind = debuggerData.kind
    // An ad-hoc custom debugger with a blank path cannot be started, so it is rejected before any
    // file checks.
    if ((dkind is CLionDebuggerKind.Custom.AdHocSpecified) && dkind.path.isBlank()) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("gdbRemote.debuggerNotSpecified"))
    }

    val coreDump = params.coreDump
    if (coreDump.isBlank()) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("coredump.coredump.missing"))
    }
    if (!File(coreDump).exists()) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("coredump.coredump.invalid", coreDump))
    }

    val symbolFile = params.symbolFile
    // A symbol file is required only for GDB. A symbol file that does not exist on disk is only a
    // warning, unlike a missing core dump, which is an error.
    if (debuggerData.isGDB && symbolFile.isBlank()) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("coredump.symbolFile.missing"))
    }
    if (debuggerData.isGDB && !File(symbolFile).exists()) {
      throw RuntimeConfigurationWarning(CLionExecutionBundle.message("coredump.symbolFile.invalid", symbolFile))
    }
  }

  fun checkConfigurationDebugProfilesEnabled() {
    // A toolchain name that no longer resolves is an error, but an empty name is allowed. The
    // core-dump checks repeat those in checkConfiguration, and no debugger or symbol-file checks
    // are made on this path.
    if (toolchainData.toolchainName.isNotEmpty() && toolchainData.toolchain == null) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("error.cannotFindToolchain", toolchainData.toolchainName))
    }

    val coreDump = params.coreDump
    if (coreDump.isBlank()) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("coredump.coredump.missing"))
    }
    if (!File(coreDump).exists()) {
      throw RuntimeConfigurationError(CLionExecutionBundle.message("coredump.coredump.invalid", coreDump))
    }
  }

  /**
   * With profiles enabled the launcher gets the toolchain data; otherwise it gets a debugger
   * toolchain obtained from debuggerData.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): CommandLineState {
    val launcher = if (CidrDebugProfileManager.getInstance().isEnabled()) {
      CoreDumpDebugProfileLauncher(environment.project, params, toolchainData)
    } else {
      CoreDumpLauncher(environment.project, params, debuggerData.getOrCreateDebuggerToolchain())
    }
    return CidrCommandLineState(environment, launcher)
  }

  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    debuggerData.writeExternal(element)
    toolchainData.writeExternal(element)

    // Paths are stored with forward slashes so the saved configuration looks the same on every OS;
    // readExternal reads them back exactly as stored.
    element.setAttribute("coreDump", FileUtil.toSystemIndependentName(params.coreDump))
    element.setAttribute("symbolFile", FileUtil.toSystemIndependentName(params.symbolFile))
    element.setAttribute("sysroot", FileUtil.toSystemIndependentName(params.sysroot))
    save(element, params.pathMappings)
  }

  override fun readExternal(element: Element) {
    super.readExternal(element)
    debuggerData.readExternal(element)
    // toolchainData is replaced by a freshly read value, whereas debuggerData is updated in place.
    toolchainData = ToolchainData.readExternal(element)

    // A missing attribute becomes an empty string, so a configuration saved without a core dump
    // fails checkConfiguration as a missing core dump.
    params = CidrCoreDumpDebugParameters(
      element.getAttributeValue("coreDump") ?: "",
      element.getAttributeValue("symbolFile") ?: "",
      element.getAttributeValue("sysroot") ?: "",
      load(element),
    )
  }

  override fun suggestedName(): String {
    val coreDump = FileUtil.toSystemIndependentName(params.coreDump)
    val coreDumpFileName = coreDump.substringAfterLast('/')
    // A name of 30 characters or more is cut to its first 30 plus an ellipsis. For example,
    // /tmp/core.1234 yields core.1234, while a 35-character file name becomes 33 characters.
    return if (coreDumpFileName.length < 30) coreDumpFileName else coreDumpFileName.substring(0, 30) + "..."
  }
}
