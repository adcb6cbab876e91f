/*
 * Builds the settings editor for one debug target, with a name row that checks uniqueness, a
 * scrollable area filled by subclass controls, and a hidden diagnostics row. That row shows the
 * first error, or else the first warning, and can jump to the tab holding the field at fault. The
 * panel is built lazily on the first read of component. apply pushes the panel bindings, then the
 * subclass state, into the parameters and then publishes a change event. Top-level helpers add
 * shared rows (startup delay, reset, download), bind hex UInt text, check executable paths, and
 * keep a short recent-values history per key.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.macro.MacrosDialog
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.UIBundle
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindIntValue
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import java.awt.Dimension
import java.io.File
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTabbedPane
import kotlin.reflect.KMutableProperty0

@Suppress("UnstableApiUsage")
abstract class DebugTargetEditorBase(
  protected val parentConfigurable: NamedDebugTargetConfigurable,
  open val debugTargetParameters: DebugTargetParameters,
  var newItem: Boolean
) {
  /**
   * Set from non-warning results when the panel is built and on each showInterTabDiagnostics call;
   * warnings alone leave it false.
   */
  internal var hasProblems = false
  /**
   * Read at each edit, so reassigning it after the panel exists still takes effect; it receives
   * the untrimmed field text.
   */
  var nameChanged: (String) -> Unit = {}

  /**
   * The body runs only on first access, after construction, so nameField and the diagnostics
   * widgets declared below are already initialized when it uses them.
   */
  private val lazyComponent = lazy {
    nameField.text = debugTargetParameters.name
    panel {
      row {
        // Shared by input and apply validation. Text is trimmed first, so "  gdb " is checked as
        // "gdb"; blank text is an error, and so is a name the parent reports as not unique.
        val nameValidation: ValidationInfoBuilder.(JBTextField) -> ValidationInfo? = {
          val nameToCheck = it.text.trim()
          when {
            nameToCheck.isEmpty() -> error(CLionExecutionBundle.message("debug.targets.configurable.message.empty.name"))
            !parentConfigurable.isNameOnlyOne(nameToCheck) -> {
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
        // An open val cannot be smart-cast, hence the explicit cast again inside the link action.
        if (debugTargetParameters is ExportableToGenericDebugTarget) {
          link(CLionExecutionBundle.message("settings.link.label.convert.to.generic")) {
            parentConfigurable.exportAndAdd(debugTargetParameters as ExportableToGenericDebugTarget)
          }.contextHelp(CLionExecutionBundle.message("settings.tooltip.convert.to.generic"))
        }
      }
      row {
        val scrollPane = JBScrollPane(editorComponentsPanel())
        scrollPane.border = JBUI.Borders.empty()
        // A small preferred size stops the scroll pane from demanding its content's full size; the
        // resizable row and column let it grow instead.
        scrollPane.preferredSize = Dimension(100, 100)
        cell(scrollPane)
          .align(Align.FILL)
          .resizableColumn()
      }.resizableRow()
      // Both diagnostics widgets start hidden; showInterTabDiagnostics shows them only when there
      // is something to report.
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
      // Validators live until the parent's disposable is disposed.
      registerValidators(parentConfigurable.disposable)
      // Errors from either the editor components or the panel's own validators count as problems
      hasProblems = validateEditorComponents().any { !it.warning }
      hasProblems = validateAll().any { !it.warning } || hasProblems
    }
  }
  private val nameField = JBTextField()
  private val diagnosticsLink = ActionLink()
  private val diagnosticsLabel: JLabel = JBLabel()


  /**
   * Subclasses add their controls here; they are placed in a separate DialogPanel inside the
   * scroll pane.
   */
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
   * Order matters: panel bindings (including the trimmed name) are written first, then subclass
   * state, then listeners are notified.
   */
  fun apply() {
    component.apply()
    applyEditorComponents()
    parentConfigurable.project.messageBus.syncPublisher(DebugTargetService.changesTopic).debugServersChanged(true)
  }

  /**
   * With no argument the subclass validators are run again. For [warning W, error E] the error E
   * is chosen and hasProblems becomes true; for [W] or [] it becomes false. The parent node is
   * then refreshed to reflect the new state.
   */
  protected fun showInterTabDiagnostics(
    infos: List<ValidationInfo>? = null
  ) {
    val validationInfos = infos ?: validateEditorComponents()
    val errorInfo = validationInfos.firstOrNull { !it.warning } ?: validationInfos.firstOrNull()
    hasProblems = errorInfo?.let { !it.warning } ?: false
    showInterTabDiagnostics(diagnosticsLink, diagnosticsLabel, validationInfos)
    parentConfigurable.updateSelectedNode()
  }

  /**
   * Recomputed on every read, and reading it builds the panel if needed.
   */
  val fullDiagnostics
    get(): List<ValidationInfo> = validateEditorComponents() + component.validateAll()

  @Throws(ConfigurationException::class)
  fun validate() {
    val diagnostic = component.validateAll().toMutableList()
    diagnostic.addAll(validateEditorComponents())
    // Only infos with OK disabled block; the result of validateExecutablePath is OK-enabled, so a
    // bad path never throws here.
    diagnostic.firstOrNull { !it.okEnabled }?.run { throw ConfigurationException(message) }
  }

  /**
   * A new item always counts as modified; otherwise reading component builds the panel if needed.
   */
  open fun isModified(): Boolean = newItem || component.isModified()

  /**
   * Avoids forcing the panel build: before it exists, the stored name is returned.
   */
  fun currentName() = if (lazyComponent.isInitialized()) {
    nameField.text.trim()
  }
  else debugTargetParameters.name

  /**
   * For subclass panels: each validation pass sends its results to the diagnostics row. Returns
   * the receiver for chaining.
   */
  protected fun DialogPanel.registerDiagnostics(): DialogPanel {
    registerValidators(parentConfigurable.disposable) {
      showInterTabDiagnostics(it.values.toList())
    }
    return this
  }
}

fun Panel.warmupControl(debugTargetParameters: DebugTargetParameters) {
  row {
    // Delay in milliseconds, from 0 to 60000, in steps of 500.
    spinner(0..60000, 500)
      .label(CLionExecutionBundle.message("debug.targets.edit.label.startup.delay"))
      .bindIntValue(
        { debugTargetParameters.warmUpMs },
        { debugTargetParameters.warmUpMs = it }
      )
      .gap(RightGap.SMALL)
    label(CLionExecutionBundle.message("debug.targets.edit.label.ms"))
  }.layout(RowLayout.LABEL_ALIGNED)
}

fun Panel.resetControl(debugTargetParameters: DebugTargetParameters) {
  group(CLionExecutionBundle.message("debug.targets.edit.group.reset")) {
    row {
      cell(ExtendableTextField())
        .bindText({ debugTargetParameters.resetCommand }, { debugTargetParameters.resetCommand = it })
        .label(CLionExecutionBundle.message("debug.targets.edit.reset.label.command"))
        .align(Align.FILL)
        .applyToComponent {
          // Adds a macro-insertion extension to the field, limited by DEBUG_TARGET_MACRO_FILTER.
          MacrosDialog.addTextFieldExtension(this, DEBUG_TARGET_MACRO_FILTER, null)
        }
    }.layout(RowLayout.LABEL_ALIGNED)
    row(CLionExecutionBundle.message("debug.targets.edit.reset.label.reset")) {
      checkBox(CLionExecutionBundle.message("debug.targets.edit.reset.label.before.download"))
        .bindSelected(
          { debugTargetParameters.isResetBeforeLoad },
          { debugTargetParameters.isResetBeforeLoad = it }
        )
      checkBox(CLionExecutionBundle.message("debug.targets.edit.reset.label.after.download"))
        .bindSelected(
          { debugTargetParameters.isResetAfterLoad },
          { debugTargetParameters.isResetAfterLoad = it },
        )
    }.layout(RowLayout.LABEL_ALIGNED)
  }
}

fun Panel.downloadControl(debugTargetParameters: DebugTargetParameters) {
  row {
    // toNullableProperty adapts the non-null property to the combo box's nullable item binding.
    comboBox(DownloadType.entries)
      .label(CLionExecutionBundle.message("debug.targets.edit.label.download.executable"))
      .bindItem(debugTargetParameters::downloadType.toNullableProperty())
      .align(AlignX.FILL)
  }.layout(RowLayout.LABEL_ALIGNED)
}

/**
 * A case-insensitive "0x" prefix means hex: "0X1f" gives 31 and "31" gives 31. "0x", negative
 * values and values above 4294967295 give null.
 */
fun parseUint(s: String?): UInt? = when {
  s == null -> null
  s.startsWith("0x", true) -> s.substring(2).toUIntOrNull(16)
  else -> s.toUIntOrNull()
}

/**
 * Always shown as lowercase hex, so 255 is shown as "0xff". Decimal input is accepted too.
 * Unparsable text leaves the property unchanged, and the validators flag it on input and on apply.
 */
fun Cell<JBTextField>.bindHexUIntText(property: KMutableProperty0<UInt>) = bindText(
  { "0x${property.get().toString(16)}" },
  {
    parseUint(it)?.apply {
      property.set(this)
    }

  },
).validationOnInput {
  if (parseUint(it.text) == null) ValidationInfo(UIBundle.message("please.enter.a.number"), it) else null
}.validationOnApply {
  if (parseUint(it.text) == null) ValidationInfo(UIBundle.message("please.enter.a.number"), it) else null
}

@RequiresBackgroundThread
fun validateExecutablePath(
  enabled: Boolean,
  path: String,
  errorMessageSupplier: Supplier<String>,
): ValidationInfo? {
  // Disabled checks always pass.
  if (!enabled) return null
  // Tries the literal path, then a PATH lookup, then an executable lookup on any OS; the first
  // executable hit passes.
  try {
    if (File(path).canExecute()) return null
    if (PathEnvironmentVariableUtil.findInPath(path)?.canExecute() == true) return null
    if (PathEnvironmentVariableUtil.findExecutableInPathOnAnyOS(path)?.canExecute() == true) return null
  }
  catch (e: Throwable) {
  }
  // Any exception, or no hit, leads here. withOKEnabled keeps the message from blocking apply.
  return ValidationInfo(errorMessageSupplier.get()).withOKEnabled()
}

const val DEBUG_TARGET_HISTORY_CAPACITY = 10

/**
 * A key with no stored list yields an empty list.
 */
fun getHistory(key: String): List<String> = PropertiesComponent.getInstance().getList(key) ?: emptyList()

/**
 * Blank values are not stored. Otherwise the value moves to the front without duplicates, and the
 * list is capped at DEBUG_TARGET_HISTORY_CAPACITY: [b, a, c] plus "a" gives [a, b, c]. The value
 * is returned so the call can be used inline.
 */
fun saveToHistory(key: String, value: String): String {
  if (value.isBlank()) return value
  val history = getHistory(key)
    .filterNot { it == value }
  val newHistory = listOf(value) + history
  PropertiesComponent.getInstance().setList(key, newHistory.take(DEBUG_TARGET_HISTORY_CAPACITY))
  return value
}

fun showInterTabDiagnostics(
  diagnosticsLink: ActionLink,
  diagnosticsLabel: JLabel,
  validationInfos: List<ValidationInfo>,
) {
  val validationInfo = validationInfos.firstOrNull { !it.warning } ?: validationInfos.firstOrNull()
  // Old listeners are dropped so a click never jumps to a stale tab.
  diagnosticsLink.actionListeners.forEach { diagnosticsLink.removeActionListener(it) }
  diagnosticsLink.isVisible = validationInfo != null
  diagnosticsLabel.isVisible = validationInfo != null
  if (validationInfo != null) {
    diagnosticsLabel.text = validationInfo.message
    diagnosticsLink.icon = if (validationInfo.warning) AllIcons.General.Warning else AllIcons.General.BalloonError
    val (ancestorTabbedPane, ancestorTabContent) = getAncestorTabbedPane(validationInfo.component)
    if (ancestorTabbedPane != null) {
      diagnosticsLink.addActionListener {
        ancestorTabbedPane.selectedComponent = ancestorTabContent
        validationInfo.component?.requestFocusInWindow()
      }
      // Swing's JLabel.setLabelFor stores the label under the "labeledBy" client property.
      val label = validationInfo.component?.getClientProperty("labeledBy") as? JLabel
      val tabIndex = ancestorTabbedPane.indexOfComponent(ancestorTabContent)
      val tabName = ancestorTabbedPane.getTitleAt(tabIndex)
      if (label == null) {
        diagnosticsLink.text = tabName
      }
      else {
        val labelText = if (label.text.endsWith(":")) label.text else label.text + ":"
        // Tab "Connection" and label "Port" give "Connection | Port:"; an existing trailing colon
        // is not doubled.
        diagnosticsLink.text = "$tabName | $labelText"
      }
    }
  }
}

// Walks up the parents to find the enclosing tabbed pane and the tab content holding the component.
private fun getAncestorTabbedPane(component: JComponent?): Pair<JTabbedPane?, JComponent?> {
  var tabComponentCandidate = component
  while (tabComponentCandidate != null) {
    // The walk stops with (null, null) once a parent is missing or is not a JComponent.
    val parent = tabComponentCandidate.parent as? JComponent
    if (parent is JTabbedPane) {
      return Pair(parent, tabComponentCandidate)
    }
    tabComponentCandidate = parent
  }
  return Pair(null, null)
}
