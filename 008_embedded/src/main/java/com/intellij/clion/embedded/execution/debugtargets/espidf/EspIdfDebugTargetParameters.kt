package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetParametersBase
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.CustomXmlizer
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.EntityXmliser
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ExportableToGenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import org.jdom.Element
import java.io.File

/**
 * An ESP-IDF target: idf.py's build writes project_description.json into the CMake build folder, which names the
 * target's GDB (by its tool prefix), the GDB init files and OpenOCD's arguments; OpenOCD is the GDB server, on its
 * default GDB port.
 */
open class EspIdfDebugTargetParameters : DebugTargetParametersBase(), ExportableToGenericDebugTarget {
  open var uart: String = ""
  open var autoStartMonitor: Boolean = true
  override var isConsoleEnabled = false
  override var consolePort = 4444
  override var isLiveWatchesEnabled = false
  override var gdbServerParameters = ""
  override val gdbRemoteString: String get() = ":$OPENOCD_GDB_PORT"
  override val groupName: String get() = EmbeddedBundle.message("debugProfile.espIdf.name")
  override val consoleType: DebugTargetParameters.Console get() = DebugTargetParameters.Console.UART
  override val fusDebugTargetType: DebugTargetType get() = DebugTargetType.ESP32

  override fun launcher(state: CidrCommandLineState, environment: ExecutionEnvironment): CidrLauncher =
    EspIdfLauncher(state, environment, this)

  override fun buildGdbServerRunParameters(project: Project): DebugTargetParameters.GdbServerProgramRunConfigurationParameters =
    OpenOcdParameters(project)

  override fun clone(name: String, newUniqueID: String): EspIdfDebugTargetParameters =
    jDomClone(EspIdfDebugTargetParameters(), newUniqueID, name)

  override fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase =
    EspIdfDebugTargetEditor(parent, this, newItem)

  override fun exportToGenericDebugTargetParameters(project: Project): DebugTargetParameters {
    val result = GenericDebugTargetParameters()
    val cmakeProfileInfo = getCMakeProfileInfo(project)
    runWithModalProgressBlocking(project, EmbeddedBundle.message("debugProfile.espIdf.name")) {
      EspIdfDebugTargetParametersExportToGenericDebugTargetParametersClosure(result, this@EspIdfDebugTargetParameters, cmakeProfileInfo, project)(this)
    }
    return result
  }

  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? = when (executor.id) {
    "Run" -> EmbeddedBundle.message("run.tooltip.generic", configuration.name, name)
    "Debug" -> EmbeddedBundle.message("debug.tooltip.generic", configuration.name, name)
    else -> null
  }

  override fun writeExternal(parentElement: Element): Element {
    val result = Element("esp-idf-debug-target")
    serializer.serialize(this, result)
    parentElement.addContent(result)
    return result
  }

  override fun readExternal(element: Element) {
    serializer.deserialize(element, this)
  }

  /** OpenOCD as idf.py openocd starts it: OPENOCD_COMMANDS, else the arguments the build chose for the chip's board. */
  inner class OpenOcdParameters(private val project: Project) : DebugTargetParameters.GdbServerProgramRunConfigurationParameters {
    private val cmakeProfileInfo = getCMakeProfileInfo(project)
    private val environment: Map<String, String> = buildEnvironment(cmakeProfileInfo)

    override fun getProject(): Project = project

    override val executablePath: String
      get() = "openocd" + executableExtension(cmakeProfileInfo.environment)

    override fun getProgramParameters(): String =
      environment["OPENOCD_COMMANDS"] ?: readProjectDescription(cmakeProfileInfo).get("debug_arguments_openocd")?.asString.orEmpty()

    override fun setProgramParameters(value: String?) {
    }

    override fun getWorkingDirectory(): String = cmakeProfileInfo.generationDir.path

    override fun setWorkingDirectory(value: String?) {
      throw UnsupportedOperationException()
    }

    override fun isPassParentEnvs(): Boolean = true

    override fun setPassParentEnvs(value: Boolean) {
      throw UnsupportedOperationException()
    }

    override fun getEnvs(): Map<String, String> = environment.toMutableMap()

    override fun setEnvs(value: Map<String, String>) {
      throw UnsupportedOperationException()
    }
  }

  /** The target's GDB command line, the script that connects it to OpenOCD and resets the chip, and the one for live watches. */
  data class DebuggerCommandAndScripts(
    val gdbCommandLine: GeneralCommandLine,
    val connectionScript: List<String>,
    val liveConnectionScript: List<String>,
  )

  companion object {
    const val OPENOCD_GDB_PORT = 3333
    private const val PROJECT_DESCRIPTION = "project_description.json"

    private val serializer = EntityXmliser(mapOf(
      "" to arrayOf(
        CustomXmlizer.field("name", EspIdfDebugTargetParameters::name),
        CustomXmlizer.field("uniqueID", EspIdfDebugTargetParameters::uniqueID)
      ),
      "target" to arrayOf(
        CustomXmlizer.field("uart", EspIdfDebugTargetParameters::uart, ""),
        CustomXmlizer.field("warmup-ms", EspIdfDebugTargetParameters::warmUpMs, 500),
        CustomXmlizer.field("auto-start-monitor", EspIdfDebugTargetParameters::autoStartMonitor, true)
      ),
      "console" to arrayOf(
        CustomXmlizer.field("enabled", EspIdfDebugTargetParameters::isConsoleEnabled, false),
        CustomXmlizer.field("port", EspIdfDebugTargetParameters::consolePort, 4444)
      )
    ))

    /** The CMake profile of the active run target, else the first one: idf.py builds the project through it. */
    @JvmStatic
    fun getCMakeProfileInfo(project: Project): CMakeProfileInfo {
      val workspace = CMakeWorkspace.getInstance(project)
      val profileName = CMakeBuildProfileExecutionTarget.getProfileName(ExecutionTargetManager.getActiveTarget(project))
      return profileName?.let { workspace.getCMakeProfileInfoByName(it) }
             ?: workspace.profileInfos.firstOrNull()
             ?: throw ExecutionException(EmbeddedBundle.message("dialog.message.cmake.profile.not.defined"))
    }

    @JvmStatic
    fun debuggerCommandAndScripts(cmakeProfileInfo: CMakeProfileInfo): DebuggerCommandAndScripts {
      val description = readProjectDescription(cmakeProfileInfo)
      val environment = buildEnvironment(cmakeProfileInfo)
      val gdbName = description.get("monitor_toolprefix")?.asString.orEmpty() + "gdb" + executableExtension(cmakeProfileInfo.environment)
      val gdbCommandLine = GeneralCommandLine(findInPath(gdbName, environment) ?: gdbName)
        .withWorkingDirectory(cmakeProfileInfo.generationDir.toPath())
        .withEnvironment(environment)
      // The build's init files load the symbols and the chip's GDB extensions; its own connect file
      // also stops at app_main and continues, so the connection is made here instead.
      val initFiles = description.getAsJsonObject("gdbinit_files")?.entrySet()
        ?.sortedBy { it.key }
        ?.filterNot { it.key.endsWith("connect") }
        ?.map { "source " + it.value.asString.replace('\\', '/') }
        .orEmpty()
      val connect = "-target-select extended-remote :$OPENOCD_GDB_PORT"
      return DebuggerCommandAndScripts(
        gdbCommandLine,
        initFiles + listOf(connect, "monitor reset halt", "maintenance flush register-cache"),
        initFiles + connect,
      )
    }

    /** The file found under that name in the PATH of the given variables (else of this process), or null. */
    @JvmStatic
    fun findInPath(executable: String, environment: Map<String, String>): String? {
      if (File(executable).isAbsolute) return executable
      val path = environment["PATH"] ?: PathEnvironmentVariableUtil.getPathVariableValue()
      return PathEnvironmentVariableUtil.findInPath(executable, path, null)?.path
    }

    private fun buildEnvironment(cmakeProfileInfo: CMakeProfileInfo): Map<String, String> {
      val commandLine = GeneralCommandLine()
      cmakeProfileInfo.environment?.prepare(commandLine, CidrToolEnvironment.PrepareFor.BUILD)
      return commandLine.environment
    }

    private fun readProjectDescription(cmakeProfileInfo: CMakeProfileInfo): JsonObject {
      val file = File(cmakeProfileInfo.generationDir, PROJECT_DESCRIPTION)
      if (!file.isFile) {
        throw ExecutionException(EmbeddedBundle.message("dialog.message.esp.idf.project.description.not.found", file.path))
      }
      return JsonParser.parseString(file.readText()).asJsonObject
    }
  }
}
