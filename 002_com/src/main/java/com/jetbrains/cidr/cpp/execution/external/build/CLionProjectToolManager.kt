package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.tools.BaseToolManager
import com.intellij.tools.Tool
import org.jdom.Element

/**
 * The external tools of the project (the tools custom build targets run), kept in the project's tools file as tool sets:
 * one tool element each, its program, arguments and working directory in an exec element.
 */
@Service(Service.Level.PROJECT)
@State(name = "CLionProjectToolManager", storages = [Storage("tools/External Tools.xml")])
class CLionProjectToolManager(private val project: Project) : BaseToolManager<Tool>(), PersistentStateComponent<Element> {
  @Volatile
  private var myTools: List<Tool> = emptyList()

  override fun getTools(): List<Tool> = myTools

  /** Replaces the tools and tells the listeners. */
  fun setTools(tools: List<Tool>) {
    myTools = tools.map { it.copy() }
    project.messageBus.syncPublisher(ClionProjectToolManagerListener.TOPIC).toolsChanged()
  }

  override fun getState(): Element {
    val root = Element("tools")
    myTools.groupBy { it.group ?: DEFAULT_GROUP }.forEach { (group, tools) ->
      val set = Element("toolSet").setAttribute("name", group)
      tools.forEach { set.addContent(writeTool(it)) }
      root.addContent(set)
    }
    return root
  }

  override fun loadState(state: Element) {
    myTools = state.getChildren("toolSet").flatMap { set ->
      set.getChildren("tool").mapNotNull { readTool(it, set.getAttributeValue("name") ?: DEFAULT_GROUP) }
    }
  }

  companion object {
    const val DEFAULT_GROUP: String = "External Tools"

    @JvmStatic
    fun getInstance(project: Project): CLionProjectToolManager = project.getService(CLionProjectToolManager::class.java)

    private fun writeTool(tool: Tool): Element {
      val element = Element("tool").setAttribute("name", tool.name ?: "")
      tool.description?.let { element.setAttribute("description", it) }
      element.setAttribute("disabled", (!tool.isEnabled).toString())
      element.setAttribute("useConsole", tool.isUseConsole.toString())
      element.setAttribute("showConsoleOnStdOut", tool.isShowConsoleOnStdOut.toString())
      element.setAttribute("showConsoleOnStdErr", tool.isShowConsoleOnStdErr.toString())
      element.setAttribute("synchronizeAfterRun", tool.synchronizeAfterExecution().toString())
      val exec = Element("exec")
      exec.addContent(option("COMMAND", tool.program))
      exec.addContent(option("PARAMETERS", tool.parameters))
      exec.addContent(option("WORKING_DIRECTORY", tool.workingDirectory))
      return element.addContent(exec)
    }

    private fun option(name: String, value: String?): Element = Element("option").setAttribute("name", name).setAttribute("value", value ?: "")

    /** A tool element without a name is dropped. */
    private fun readTool(element: Element, group: String): Tool? {
      val name = element.getAttributeValue("name")?.takeIf { it.isNotEmpty() } ?: return null
      val tool = Tool()
      tool.name = name
      tool.group = group
      tool.description = element.getAttributeValue("description")
      tool.isEnabled = element.getAttributeValue("disabled") != "true"
      tool.isUseConsole = element.getAttributeValue("useConsole") != "false"
      tool.isShowConsoleOnStdOut = element.getAttributeValue("showConsoleOnStdOut") == "true"
      tool.isShowConsoleOnStdErr = element.getAttributeValue("showConsoleOnStdErr") == "true"
      tool.setFilesSynchronizedAfterRun(element.getAttributeValue("synchronizeAfterRun") != "false")
      val options = element.getChild("exec")?.getChildren("option").orEmpty().associate { it.getAttributeValue("name") to it.getAttributeValue("value") }
      tool.program = options["COMMAND"]
      tool.parameters = options["PARAMETERS"]
      tool.workingDirectory = options["WORKING_DIRECTORY"]
      return tool
    }
  }
}
