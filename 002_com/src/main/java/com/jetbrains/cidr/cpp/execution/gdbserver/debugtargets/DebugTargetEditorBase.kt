package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import java.awt.Dimension
import javax.swing.JLabel

@Suppress("UnstableApiUsage")
abstract class DebugTargetEditorBase(
  protected val parentConfigurable: NamedDebugTargetConfigurable,
  open val debugTargetParameters: DebugTargetParameters,
  var newItem: Boolean
) {
  internal var hasProblems = false
  var nameChanged: (String) -> Unit = {}

  /**
   * Built on first access to component; nameField is assigned in the initializer before this lazy
   * is evaluated, so reading it here is valid.
   */
  private val lazyComponent = lazy {
    nameField.text = debugTargetParameters.name
    panel {
      row {
        val nameValidation: ValidationInfoBuilder.(JBTextField) -> ValidationInfo? = {
          val nameToCheck = it.text.trim()
          when {
            nameToCheck.isEmpty() -> error(CLionExecutionBundle.message("debug.targets.configurable.message.empty.name"))
            // Uniqueness is checked on the trimmed text, so names differing only in surrounding
            // spaces count as the same name.
            !parentConfigurable.isNameOnlyOne(nameToEdit = nameToCheck) -> {
              error(CLionExecutionBundle.message("debug.targets.configurable.message.name.already.taken", nameToCheck))
            }
            else -> null
          }
        }
        cell(nameField)
          .label(CLionExecutionBundle.message("debug.targets.configurable.label.name"))
          .align(Align.FILL)
          .bindText({ debugTargetParameters.name }, { debugTargetParameters.name = it.trim() })
          .validationOnInput(nameValidation)
          .validationOnApply(nameValidation)
          .onChanged { nameChanged(it.text) }
          .resizableColumn()
        if (debugTargetParameters is ExportableToGenericDebugTarget) {
          link(CLionExecutionBundle.message("settings.link.label.convert.to.generic")) {
            parentConfigurable.exportAndAdd(debugTargetParameters as ExportableToGenericDebugTarget)
          }.contextHelp(CLionExecutionBundle.message("settings.tooltip.convert.to.generic"))
        }
      }
      row {
        val scrollPane = JBScrollPane(editorComponentsPanel())
        scrollPane.border = JBUI.Borders.empty()
        // A small preferred size lets the resizable row decide the height instead of the editor
        // content.
        scrollPane.preferredSize = Dimension(100, 100)
        cell(scrollPane)
          .align(Align.FILL)
          .resizableColumn()
      }.resizableRow()
      row {
        cell(diagnosticsLink)
          .align(AlignX.LEFT)
          .visible(false)
          .gap(RightGap.SMALL)
        cell(diagnosticsLabel)
          .align(AlignX.FILL)
          .visible(false)
          .resizableColumn()
      }
    }.apply {
      registerValidators(parentConfigurable.disposable)
      // Errors from either the editor components or the panel's own validators count as problems
      hasProblems = validateEditorComponents().any { !it.warning }
      // The panel's own validators run second and are OR-ed in, so an error found by the editor
      // components is never cleared by a clean panel result.
      hasProblems = validateAll().any { !it.warning } || hasProblems
    }
  }
  private val nameField = JBTextField()
  private val diagnosticsLink = ActionLink()
  private val diagnosticsLabel: JLabel = JBLabel()


  protected abstract fun Panel.editorComponentsRow()
  protected abstract fun validateEditorComponents(): List<ValidationInfo>
  protected abstract fun applyEditorComponents()

  private fun editorComponentsPanel(): DialogPanel = panel {
    editorComponentsRow()
  }

  val id: String
    get() = debugTargetParameters.uniqueID

  val component: DialogPanel
    get() = lazyComponent.value

  /**
   * Order matters: the bound name is written back before the subclass applies its components, and
   * listeners are notified only after both are done.
   */
  fun apply() {
    component.apply()
    applyEditorComponents()
    parentConfigurable.project.messageBus.syncPublisher(DebugTargetService.changesTopic).debugServersChanged(true)
  }

  protected fun showInterTabDiagnostics(
    infos: List<ValidationInfo>? = null
  ) {
    val validationInfos = infos ?: validateEditorComponents()
    // Prefers the first error; falls back to the first warning so warnings still get shown. With
    // an empty list nothing is picked and hasProblems becomes false.
    val errorInfo = validationInfos.firstOrNull { !it.warning } ?: validationInfos.firstOrNull()
    hasProblems = errorInfo?.let { !it.warning } ?: false
    showInterTabDiagnostics(diagnosticsLink, diagnosticsLabel, validationInfos)
    parentConfigurable.updateSelectedNode()
  }

  val fullDiagnostics
    get(): List<ValidationInfo> = validateEditorComponents() + component.validateAll()

  @Throws(ConfigurationException::class)
  fun validate() {
    val diagnostic = component.validateAll().toMutableList()
    diagnostic.addAll(validateEditorComponents())
    // Only entries that disable OK abort validation; the first such message becomes the exception
    // text, and warnings pass.
    diagnostic.firstOrNull { !it.okEnabled }?.run { throw ConfigurationException(message) }
  }

  /**
   * A new item always counts as modified, so it can be applied even before any field has been
   * edited.
   */
  open fun isModified(): Boolean = newItem || component.isModified()

  /**
   * Before the panel exists, nameField is still empty, so the stored name is returned instead.
   */
  fun currentName() = if (lazyComponent.isInitialized()) {
    nameField.text.trim()
  }
  else debugTargetParameters.name

  /**
   * Whenever any registered validator fires, its current results are routed to the diagnostics
   * row.
   */
  protected fun DialogPanel.registerDiagnostics(): DialogPanel {
    registerValidators(parentConfigurable.disposable) {
      showInterTabDiagnostics(it.values.toList())
    }
    return this
  }
}
