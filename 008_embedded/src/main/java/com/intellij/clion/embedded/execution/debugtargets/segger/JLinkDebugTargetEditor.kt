/*
 * Edits a J-Link debug target through three tabs: the J-Link GDB server (executable, device,
 * transport, speed), the target (download, warmup, console, reset) and the GDB debugger settings.
 * `JLinkDebugTargetEditor` builds the three panels once, and `isModified`, `applyEditorComponents`
 * and `validateEditorComponents` fan out to all of them. `createJLinkPanel` fills three
 * `AtomicReference`s: the device field is stored while the panel is built, and the popup factory
 * and known device keys are stored as `Deferred` values once the panel is first shown. Until then,
 * the device editor and validator only see null references. A single device list read is shared by
 * the popup factory and the key reader.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.util.cancelOnDispose
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetEditorBase
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.PortFieldValidator.Companion.portValidation
import kotlinx.coroutines.job
import com.intellij.clion.embedded.execution.debugtargets.generic.BackgroundValidation
import com.intellij.clion.embedded.execution.ui.DevicesSelectionPopupFactory
import com.intellij.clion.embedded.execution.ui.validateAsync
import com.intellij.clion.embedded.execution.wizard.DevicesTreeNode
import com.intellij.clion.embedded.execution.wizard.GdbWizardOptions
import com.intellij.clion.embedded.execution.wizard.JLinkServer
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.util.whenTextChanged
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.validation.DialogValidationRequestor
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.TextFieldWithHistory
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton
import com.intellij.ui.components.textFieldWithHistoryWithBrowseButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindIntText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.and
import com.intellij.ui.layout.selectedValueMatches
import com.intellij.util.ui.initOnShow
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.bindHexUIntText
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.downloadControl
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.getHistory
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.resetControl
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.saveToHistory
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.validateExecutablePath
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.warmupControl
import java.nio.file.Path
import kotlin.reflect.KMutableProperty0
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.collections.plus
import kotlin.io.path.name
import kotlin.sequences.asSequence

class JLinkDebugTargetEditor(
  parentConfigurable: NamedDebugTargetConfigurable,
  override val debugTargetParameters: JLinkDebugTargetParameters,
  newItem: Boolean,
) : DebugTargetEditorBase(parentConfigurable, debugTargetParameters, newItem) {
  /**
   * The scope takes the current modality and is cancelled when the parent configurable is
   * disposed, so background validation and device loading stop with the dialog.
   */
  private val dialogCoroutineScope = parentConfigurable.project.service<DebugTargetService>().coroutineScope
    .childScope("JLinkDebugTargetEditor", context = ModalityState.current().asContextElement())
    .also { it.coroutineContext.job.cancelOnDispose(parentConfigurable.disposable) }

  /**
   * One validator instance is passed to both the GDB panel and the target panel's console port
   * field.
   */
  private val portFieldValidator = PortFieldValidator()
  /**
   * Panels are created eagerly in field initializers, and their diagnostics callbacks point at
   * `showInterTabDiagnostics`, which summarizes problems across tabs.
   */
  private val gdbPanel =
    JLinkDebugTargetGdbPanel(parentConfigurable.project, debugTargetParameters, portFieldValidator) {
        showInterTabDiagnostics()
      }.createPanel().registerDiagnostics()
  private val jlinkPanel =
    createJLinkPanel(parentConfigurable.project, dialogCoroutineScope, debugTargetParameters) {
        showInterTabDiagnostics()
      }.registerDiagnostics()
  private val targetPanel = createTargetPanel(portFieldValidator, debugTargetParameters).registerDiagnostics()

  /**
   * Any panel reporting a change marks the whole editor modified.
   */
  override fun isModified(): Boolean =
        super.isModified() || gdbPanel.isModified() || jlinkPanel.isModified() || targetPanel.isModified()

  /**
   * Each panel writes its bound fields into the shared `debugTargetParameters`.
   */
  override fun applyEditorComponents() {
        gdbPanel.apply()
        jlinkPanel.apply()
        targetPanel.apply()
  }

  override fun Panel.editorComponentsRow() {
    row {
      // The tab order is J-Link server, target, debugger.
      val tabPane = JBTabbedPane()
      tabPane.addTab(EmbeddedBundle.message("dialog.title.segger.jlinkgdbserver"), jlinkPanel)
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.target"), targetPanel)
      tabPane.addTab(EmbeddedBundle.message("debug.targets.configurable.tab.debugger"), gdbPanel)
      // `resizableRow` below lets the tab pane take the dialog's extra height.
      cell(tabPane).align(Align.FILL)
    }.resizableRow()
  }

  /**
   * Problems from all three panels are concatenated in GDB, J-Link, target order, so errors on
   * hidden tabs are reported too.
   */
  override fun validateEditorComponents(): List<ValidationInfo> {
    val result = gdbPanel.validateAll().toMutableList()
    result += jlinkPanel.validateAll()
    result += targetPanel.validateAll()
    return result
  }
}

/**
 * Shared by the editor's target tab and `JLinkDebugProfileType.createDevicePanel`; the helper
 * controls run top to bottom in the order written.
 */
fun createTargetPanel(
  portFieldValidator: PortFieldValidator,
  debugTargetParameters: JLinkDebugTargetParameters
) = panel {
  downloadControl(debugTargetParameters)

  warmupControl(debugTargetParameters)

  consoleControl(portFieldValidator, debugTargetParameters)

  resetControl(debugTargetParameters)
}

private fun Panel.consoleControl(
  portFieldValidator: PortFieldValidator,
  debugTargetParameters: JLinkDebugTargetParameters
) {

  // The predicates are lateinit because they are created by the cells below and used by later
  // cells; the rows must stay in this order, or an uninitialized access is thrown.
  lateinit var consoleEnabled: ComponentPredicate
  lateinit var swoSelected: ComponentPredicate

  group(EmbeddedBundle.message("console")) {
    row {
      // The parameters are bound through reference objects cast to `KMutableProperty0`, so the
      // checkbox reads and writes the console-enabled flag directly.
      consoleEnabled = checkBox(EmbeddedBundle.message("enable.console"))
        .bindSelected(JLinkDebugTargetEditorConsoleEnabledReference(debugTargetParameters) as KMutableProperty0<Boolean>).selected
      comboBox(
        listOf(
          DebugTargetParameters.Console.RTT,
          DebugTargetParameters.Console.SEMIHOSTING,
          DebugTargetParameters.Console.SWO
        ),
        textListCellRenderer {
          // Console values outside the three listed fall back to a null label.
          when (it) {
            DebugTargetParameters.Console.RTT -> EmbeddedBundle.message("console.rtt")
            DebugTargetParameters.Console.SEMIHOSTING -> EmbeddedBundle.message("console.semihosting")
            DebugTargetParameters.Console.SWO -> EmbeddedBundle.message("console.swo")
            else -> null
          }
        }
      )
        .enabledIf(consoleEnabled)
        .bindItem((JLinkDebugTargetEditorConsoleTypeReference(debugTargetParameters) as KMutableProperty0<DebugTargetParameters.Console>).toNullableProperty())
        .applyToComponent {
          // SWO-specific fields are only editable when the console is enabled and SWO is chosen
          swoSelected = selectedValueMatches { it == DebugTargetParameters.Console.SWO }
            .and(consoleEnabled)
        }
    }

    row {
      // The port field is checked through `portValidation` with the shared validator and is
      // enabled only while the console is on.
      intTextField().bindIntText(JLinkDebugTargetEditorConsolePortReference(debugTargetParameters) as KMutableProperty0<Int>)
        .label(EmbeddedBundle.message("label.port"))
        .enabledIf(consoleEnabled).columns(10)
        .portValidation(portFieldValidator)

      // The range 0..Int.MAX_VALUE makes negative frequencies fail validation.
      intTextField(0..Int.MAX_VALUE).bindIntText(JLinkDebugTargetEditorSwoFreqReference(debugTargetParameters) as KMutableProperty0<Int>)
        .label(EmbeddedBundle.message("label.swo.freq")).enabledIf(swoSelected)
        .columns(13)
        .gap(RightGap.SMALL)
      label(EmbeddedBundle.message("label.unit.hz")).enabledIf(swoSelected)
    }.layout(RowLayout.PARENT_GRID)

    row {
      // The SWO port mask is edited as hexadecimal text bound to an unsigned int.
      textField().bindHexUIntText(JLinkDebugTargetEditorSwoPortMaskReference(debugTargetParameters) as KMutableProperty0<UInt>)
        .label(EmbeddedBundle.message("label.swo.mask")).enabledIf(swoSelected)
        .columns(10)

      intTextField(0..Int.MAX_VALUE).bindIntText(JLinkDebugTargetEditorSwoCpuFreqReference(debugTargetParameters) as KMutableProperty0<Int>)
        .label(EmbeddedBundle.message("label.swo.cpu.freq")).enabledIf(swoSelected)
        .columns(13)
        .gap(RightGap.SMALL)
      label(EmbeddedBundle.message("label.unit.hz")).enabledIf(swoSelected)
    }.layout(RowLayout.PARENT_GRID)
  }
}

/**
 * Binds the text of a `TextFieldWithHistory` cell to getter and setter lambdas; the device field
 * below uses it.
 */
private fun Cell<out TextFieldWithHistory>.bindText(
  getter: () -> String, setter: (String) -> Unit
) = bind(TextFieldWithHistory::getText, TextFieldWithHistory::setText, MutableProperty(getter, setter))

/**
 * Preference keys under which the executable path history and the device name history are stored.
 */
private const val EXECUTION_PATH_HISTORY_KEY = "cidr.embedded.debugtargets.segger.executionPathHistory"

private const val DEVICE_HISTORY_KEY = "cidr.embedded.debugtargets.segger.deviceHistory"

/**
 * Recursively collects device keys. A device node gives a one-element set with its `mcuKey`; any
 * other node gives the union of its children's keys, skips children that are not
 * `DevicesTreeNode`, and gives an empty set when it has no children. For example, a group node
 * with device children A and B yields {A, B}.
 */
internal fun DevicesTreeNode.getDeviceKeys(): Set<String> {
  return when (this) {
    is DevicesTreeNode.DeviceNode -> setOf(userObject.device.mcuKey)
    else -> this
      .children()
      .asSequence()
      .mapNotNull { it as? DevicesTreeNode }
      .map { it.getDeviceKeys() }
      .fold(emptySet<String>()) { a, b -> a + b }
  }
}

fun createJLinkPanel(
  project: Project,
  dialogCoroutineScope: CoroutineScope,
  debugTargetParameters: JLinkDebugTargetParameters,
  diagnosticsCallBack: () -> Any = {}
): DialogPanel {
  // These references let lambdas created during building reach values that only exist later; the
  // two `Deferred` references stay null until the panel is shown.
  val deviceTextField = AtomicReference<Cell<TextFieldWithHistory>?>()
  val devicePopupFactory = AtomicReference<Deferred<DevicesSelectionPopupFactory>?>()
  val deviceKeys = AtomicReference<Deferred<Set<String>>?>()

  return panel {
    row {
      val descriptor = FileChooserDescriptorFactory.singleFile()
        .withTitle(EmbeddedBundle.message("dialog.title.segger.jlinkgdbserver"))
      // The history is read on demand from `EXECUTION_PATH_HISTORY_KEY`, and a path picked in the
      // file chooser is saved to it.
      val component = textFieldWithHistoryWithBrowseButton(
        project,
        descriptor,
        { getHistory(EXECUTION_PATH_HISTORY_KEY) }
      ) { saveToHistory(EXECUTION_PATH_HISTORY_KEY, it.path) }
      cell(component)
        .label(EmbeddedBundle.message("debug.targets.edit.label.executable"))
        .bindText({ debugTargetParameters.gdbServerExecutable }, { debugTargetParameters.gdbServerExecutable = it })
        .validation(
          BackgroundValidation(
            dialogCoroutineScope,
            { field: TextFieldWithHistoryWithBrowseButton -> field.text },
            { path: String ->
              var exeValidation = validateExecutablePath(
                true,
                path,
                EmbeddedBundle.messagePointer("debug.targets.edit.message.gdb.server.not.found")
              )
              // An executable that passes the check but whose file name differs from
              // `JLinkServer.DEFAULT_GDBSERVER_NAME` gets a warning that still leaves OK enabled;
              // an invalid path keeps the error from `validateExecutablePath`.
              if (exeValidation == null) {
                // A working executable with an unexpected file name only produces a warning
                if (Path.of(path).name != JLinkServer.DEFAULT_GDBSERVER_NAME) {
                  exeValidation = ValidationInfo(
                    EmbeddedBundle.message("message.expected.name", JLinkServer.DEFAULT_GDBSERVER_NAME)
                  ).asWarning().withOKEnabled()
                }
              }
              exeValidation
            }
          )
        )
        .onApply {
          saveToHistory(EXECUTION_PATH_HISTORY_KEY, component.text)
          component.childComponent.addCurrentTextToHistory()
        }
        .align(Align.FILL)
        .resizableColumn()
      // Only a blank executable triggers the background default filler, so a configured path is
      // never overwritten.
      if (debugTargetParameters.gdbServerExecutable.isBlank()) {
        dialogCoroutineScope.launch(block = JLinkDebugTargetEditorDefaultGdbServerFiller(component))
      }
    }.layout(RowLayout.LABEL_ALIGNED)

    row {
      // The device cell is stored here during building, before `bindText`'s setter can run, so the
      // throw below only fires if that order changes.
      deviceTextField.set(
        cell(TextFieldWithHistory())
          .align(AlignX.FILL)
          .label(EmbeddedBundle.message("label.device"))
          .applyToComponent {
            // Keeps at most 10 entries, loaded from the device history.
            setHistorySize(10)
            setHistory(getHistory(DEVICE_HISTORY_KEY))
            // The custom editor receives the popup-factory reference, which is still null until
            // `initOnShow` runs.
            val editor = JLinkDebugTargetEditorDeviceComboBoxEditor(this, dialogCoroutineScope, devicePopupFactory)
            setEditor(editor)
            isEditable = true
          }
          .validateAsync(JLinkDebugTargetEditorDeviceValidator(deviceKeys))
          .validationRequestor { component ->
            DialogValidationRequestor { disposable, validate ->
              component.textEditor.whenTextChanged(disposable) { validate() }
            }
          }
          .bindText({ debugTargetParameters.device }) {
            // `saveToHistory` returns the value it stores, which becomes the device; the combo's
            // history is then reloaded so the new entry appears.
            debugTargetParameters.device = saveToHistory(DEVICE_HISTORY_KEY, it)
            val textField = deviceTextField.get()
              ?: throw UninitializedPropertyAccessException("lateinit property deviceTextField has not been initialized")
            textField.component.setHistory(getHistory(DEVICE_HISTORY_KEY))
          }
      )
    }.layout(RowLayout.LABEL_ALIGNED)

    buttonsGroup {
      row(EmbeddedBundle.message("label.transport.interface")) {
        radioButton(EmbeddedBundle.message("radio.swd"), GdbWizardOptions.Companion.TransportInterface.SWD)
        radioButton(EmbeddedBundle.message("radio.jtag"), GdbWizardOptions.Companion.TransportInterface.JTAG)
      }
    }.bind(JLinkDebugTargetEditorInterfaceTypeReference(debugTargetParameters) as KMutableProperty0<GdbWizardOptions.Companion.TransportInterface>)

    row(EmbeddedBundle.message("label.initial.speed")) {
      // The model starts with "8000" selected from `JLinkServer.SPEEDS`, and the binding then
      // loads and stores the frequency as a string in kHz.
      comboBox(CollectionComboBoxModel(JLinkServer.SPEEDS.toMutableList(), "8000"))
        .bindItem((JLinkDebugTargetEditorFrequencyReference(debugTargetParameters) as KMutableProperty0<String>).toNullableProperty())
        .gap(RightGap.SMALL)
      label(EmbeddedBundle.message("label.khz"))
    }
  }.apply {
    // Device list, popup factory and known device keys are loaded once the panel is shown
    initOnShow("JLinkDebugTargetEditor - Device list bootstrap") {
      // The device list is read once, and the same `Deferred` feeds both the popup factory builder
      // and the key reader.
      val devicesList = dialogCoroutineScope.async(block = JLinkDebugTargetEditorDevicesListReader())
      devicePopupFactory.set(
        dialogCoroutineScope.async(
          block = JLinkDebugTargetEditorDevicePopupFactoryBuilder(project, devicesList, deviceTextField, diagnosticsCallBack)
        )
      )
      // Publishing the deferred keys lets the device validator check names against known MCU keys
      // once loading completes.
      deviceKeys.set(dialogCoroutineScope.async(block = JLinkDebugTargetEditorDeviceKeysReader(devicesList)))
    }
  }
}
