package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.Executor
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.icons.AllIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindText
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.ArgumentEditorDialogFactory
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetType
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetsProvider
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.HelpComponent
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.RunParametersHelper
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.TryRunComponent
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.warmupControl
import com.jetbrains.cidr.execution.CidrCommandLineState
import org.jdom.Element

/**
 * A debug server of the tests, as the embedded ones are made on the Debug Servers base: a GDB server command line
 * (Debian's gdbserver) and the TCP port of the target's console; kept as <testDebugServer name uniqueID exe args
 * consolePort warmUpMs/>.
 */
class TestDebugServer : DebugTargetParameters() {
  var exe = "gdbserver"
  var args = ""
  var port = 0

  override val groupName = "Test"
  override val gdbConnectionExtendedMode = false
  override val gdbUseConnectionCustomScript = false
  override val gdbRemoteString get() = args.substringBefore(' ')
  override val gdbCustomConnectionScript = ""
  override val isConsoleEnabled get() = port != 0
  override val consolePort get() = port
  override var isResetBeforeLoad = false
  override var isResetAfterLoad = false
  override val consoleType = Console.UNDETERMINED
  override val fusDebugTargetType = DebugTargetType.Generic
  override val isLiveWatchesPossible = false
  override val isLiveWatchesEnabled = false

  override fun clone(name: String, newUniqueID: String) = jDomClone(TestDebugServer(), newUniqueID, name)

  override fun createEditor(parent: NamedDebugTargetConfigurable, newItem: Boolean): DebugTargetEditorBase = Editor(parent, this, newItem)

  override fun buildGdbServerRunParameters(project: Project) = object : GdbServerProgramRunConfigurationParameters {
    override val executablePath get() = exe
    override fun getProject() = project
    override fun getProgramParameters() = args
    override fun setProgramParameters(value: String?) {}
    override fun getWorkingDirectory() = project.basePath
    override fun setWorkingDirectory(value: String?) {}
    override fun getEnvs() = emptyMap<String, String>()
    override fun setEnvs(envs: MutableMap<String, String>) {}
    override fun isPassParentEnvs() = true
    override fun setPassParentEnvs(value: Boolean) {}
  }

  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? = null

  override fun launcher(state: CidrCommandLineState, environment: ExecutionEnvironment) = state.launcher

  override fun writeExternal(parentElement: Element): Element = Element("testDebugServer").also {
    it.setAttribute("name", name).setAttribute("uniqueID", uniqueID).setAttribute("exe", exe).setAttribute("args", args)
      .setAttribute("consolePort", port.toString()).setAttribute("warmUpMs", warmUpMs.toString())
    parentElement.addContent(it)
  }

  override fun readExternal(element: Element) {
    name = element.getAttributeValue("name") ?: ""
    uniqueID = element.getAttributeValue("uniqueID") ?: uniqueID
    exe = element.getAttributeValue("exe") ?: exe
    args = element.getAttributeValue("args") ?: ""
    port = element.getAttributeValue("consolePort")?.toIntOrNull() ?: 0
    warmUpMs = element.getAttributeValue("warmUpMs")?.toIntOrNull() ?: warmUpMs
  }

  /** The command line, the console port, the startup delay, and a link to the server's --help. */
  class Editor(parent: NamedDebugTargetConfigurable, override val debugTargetParameters: TestDebugServer, newItem: Boolean)
    : DebugTargetEditorBase(parent, debugTargetParameters, newItem) {
    override fun Panel.editorComponentsRow() {
      val server = debugTargetParameters
      row("Server:") { textField().bindText(server::exe) }
      row("Arguments:") { textField().bindText(server::args) }
      row("Console port:") { intTextField().bindIntText(server::port) }
      warmupControl(server)
      row {
        link("Server help") {
          val project = parentConfigurable.project
          val help = HelpComponent(project, project.service<DebugTargetService>().coroutineScope, parentConfigurable.disposable)
          help.notifyExecutableChanged(server.exe, project.basePath!!, EnvironmentVariablesData.DEFAULT)
          ArgumentEditorDialogFactory(help, TryRunComponent()) { exe, args -> server.exe = exe; server.args = args }
            .createDialog(RunParametersHelper(project, server.exe, server.args, project.basePath, null)).showHelp()
        }
      }
    }

    override fun validateEditorComponents(): List<ValidationInfo> = emptyList()

    override fun applyEditorComponents() {}
  }

  class Provider : DebugTargetsProvider {
    override val title = "Test Debug Server"
    override val icon = AllIcons.RunConfigurations.Application

    override fun newDebugTargetParameters(project: Project, name: String, newUniqueID: String) =
      TestDebugServer().also { it.name = name; it.uniqueID = newUniqueID }

    override fun readEntity(element: Element) = if (element.name == "testDebugServer") TestDebugServer().also { it.readExternal(element) } else null
  }
}
