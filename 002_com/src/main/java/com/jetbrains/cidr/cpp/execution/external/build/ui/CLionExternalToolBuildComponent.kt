/*
 * Lets the user pick an IDE external tool as a build or clean step, through a tool-selection combo
 * box. The selected tool's action id becomes a tool configuration when read, and setting a
 * configuration selects that tool's id. A project message-bus subscription refreshes the combo
 * list whenever the project tool manager reports changes, until dispose() disconnects it.
 * Validation flags a selected tool that the tool manager no longer contains, both as an outline on
 * the combo and as a ConfigurationException.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.CommonBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.tools.BaseToolSelectComboBox
import com.intellij.tools.Tool
import com.intellij.tools.ToolSelectDialog
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalToolConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionProjectToolManager
import com.jetbrains.cidr.cpp.execution.external.build.ClionProjectToolManagerListener
import java.awt.event.ActionListener
import java.util.function.Supplier
import javax.swing.JComponent

class CLionExternalToolBuildComponent(
  private val myProject: Project,
  initial: CLionExternalConfiguration? = null) : CLionExternalBuildComponent, Disposable {

  private val myComboBox: MyToolSelectComboBox = MyToolSelectComboBox()
  private val myConnection: MessageBusConnection

  init {
    if (initial != null) {
      // The initial value must be a tool configuration of type Tool.
      CPPLog.LOG.assertTrue(initial.type == CLionExternalConfiguration.Type.Tool &&
                            initial is CLionExternalToolConfiguration)
    }
    selectTool(initial)
    myConnection = myProject.messageBus.connect()
    myConnection.subscribe(ClionProjectToolManagerListener.TOPIC, object : ClionProjectToolManagerListener {
      override fun toolsChanged() {
        // The refresh is deferred to the UI thread, since the notification may arrive elsewhere.
        ApplicationManager.getApplication().invokeLater { update() }
      }
    })
  }

  override var configuration: CLionExternalConfiguration?
    get() = myComboBox.selectedTool?.actionId?.let { actionId -> CLionExternalToolConfiguration(actionId, myProject) }
    set(configuration) {
      selectTool(configuration)
    }

  override fun createComponent(): JComponent = myComboBox
  override fun update() {
    myComboBox.update()
  }

  @Throws(ConfigurationException::class)
  override fun validate() = myComboBox.validateComboBox()

  private fun selectTool(configuration: CLionExternalConfiguration?): Tool? =
    myComboBox.selectTool((configuration as CLionExternalToolConfiguration?)?.tool?.actionId)


  /**
   * No-op: this editor never notifies the other editor.
   */
  override fun addConfiguredListener(listener: ActionListener) {}

  override fun dispose() {
    myConnection.disconnect()
  }

  private inner class MyToolSelectComboBox : BaseToolSelectComboBox<Tool?>() {


    init {
      // The validator is tied to the outer component's lifetime, so it goes away with dispose().
      ComponentValidator(this@CLionExternalToolBuildComponent)
        .withValidator(Supplier { this.componentValidator(validator()) })
        .withOutlineProvider(ComponentValidator.CWBB_PROVIDER)
        .installOn(this)
      comboBox.addActionListener(ActionListener {
        // Any new selection clears the shown error until the next validation.
        ComponentValidator.getInstance(this).ifPresent { v -> v.updateInfo(null) }
      })
    }

    private fun validator(): Boolean {
      val selectedItem = selectedTool
      // Having no selection counts as valid. Only a selected tool that the manager does not
      // contain fails.
      return if (selectedItem != null) toolManager.contains(selectedItem) else true
    }

    private fun componentValidator(valid: Boolean): ValidationInfo? {
      // The message names the tool, or shows the unnamed-target label when the tool has no name.
      return if (!valid) {
        ValidationInfo(
          CLionExecutionBundle.message(
            "external.configurable.invalidComboboxTool.tooltip",
            selectedTool!!.name ?: CLionExecutionBundle.message("external.configurable.unnamed.target")), this
        )
      }
      else null
    }

    override fun getToolManager(): CLionProjectToolManager = CLionProjectToolManager.getInstance(myProject)
    override fun getToolSelectDialog(toolIdToSelect: String?): ToolSelectDialog {
      val toolsPanel = MyToolsPanel(myProject)
      // The dialog reports the tool picked in the custom tools panel.
      return object : ToolSelectDialog(myProject, toolIdToSelect, toolsPanel) {
        override fun getSelectedTool(): Tool? {
          return toolsPanel.selectedTool
        }
      }
    }

    fun update() {
      // Rebuilds the list from the current elements while keeping the selection, then rechecks the
      // validator and the layout.
      comboBox.model = CollectionComboBoxModel(getComboBoxElements(), selectedTool)
      ComponentValidator.getInstance(this).ifPresent { obj: ComponentValidator -> obj.revalidate() }
      this.revalidate()
    }

    @Throws(ConfigurationException::class)
    fun validateComboBox() {
      val valid = validator()
      // Shows or clears the error first, so the outline matches the exception thrown below.
      ComponentValidator.getInstance(this).ifPresent { v -> v.updateInfo(componentValidator(valid)) }
      if (!valid) {
        throw CLionExternalConfigurationException(
          CLionExecutionBundle.message("external.configurable.invalidComboboxTool.configurationException",
                                    selectedTool!!.name ?: CLionExecutionBundle.message("external.configurable.unnamed.target")),
          CommonBundle.getErrorTitle(), this)
      }
    }

  }


}
