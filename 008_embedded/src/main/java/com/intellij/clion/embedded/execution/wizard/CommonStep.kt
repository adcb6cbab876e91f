/*
 * Builds and commits one wizard page that edits a custom GDB-server run configuration: name and
 * storage, server type and executable location, GDB, build target and executable, download mode
 * and TCP port. Most controls bind to `wizard.state` but write back only when
 * `commonPanel.apply()` runs at the start of `_commit`. Item listeners on the server and target
 * combos keep the location field, the hint and the binary editor in step with the current
 * selection. `_commit` validates the server executable and the port, then runs the server's data
 * gathering under a progress dialog. It then writes the target, debugger, executable and storage
 * onto `cfg`.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.custom.CustomGdbServerRunConfiguration
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.execution.impl.RunConfigurationStorageUi
import com.intellij.ide.wizard.CommitStepException
import com.intellij.ide.wizard.StepAdapter
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.components.fields.IntegerField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import com.jetbrains.cidr.cpp.execution.remote.DebuggersComboBoxWithModel
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData
import com.jetbrains.cidr.execution.BuildTargetData
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfigurationExecutableEditor
import java.io.File
import javax.swing.JComponent
import javax.swing.JLabel

internal class CommonStep(private val wizard: GdbServerWizard, private val cfg: RunnerAndConfigurationSettings) : StepAdapter() {
  /**
   * The cast throws ClassCastException at construction if `cfg` holds any other configuration
   * type.
   */
  private var runConfiguration: CustomGdbServerRunConfiguration = cfg.configuration as CustomGdbServerRunConfiguration
  private lateinit var debugProbeSelector: ComboBox<GdbServer>
  private lateinit var targetSelector: ComboBox<String>
  private lateinit var storageUI: RunConfigurationStorageUi
  private lateinit var hintLabel: JLabel
  private lateinit var debuggersCombo: DebuggersComboBoxWithModel
  private lateinit var executableTextField: TextFieldWithBrowseButton
  private lateinit var portField: IntegerField
  /**
   * Backs the Executable row and later copies the chosen binary onto the configuration through
   * `applyEditorTo`; the helper is cast unchecked to the generic form the editor needs.
   */
  private val binaryEditor = CidrRunConfigurationExecutableEditor(
    wizard.project,
    runConfiguration.helper as CidrBuildConfigurationHelper<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>>,
    runConfiguration.helper.hasTargetsInSeveralProjects()
  )

  private val commonPanel = panel {
    row(EmbeddedBundle.message("label.name.config")) {
      // Seeds the state from `cfg` before binding, so the field shows the configuration's current
      // name on reset.
      wizard.state.configurationName = cfg.name
      customGaps(textField()
                   .bindText(wizard.state::configurationName)
                   .align(AlignX.FILL)
                   .resizableColumn()
      )
      // Reset from `cfg` here and applied back to `cfg` at the end of `_commit`.
      storageUI = RunConfigurationStorageUi(wizard.project, null)
      storageUI.reset(cfg)
      val c = storageUI.createComponent()
      cell(c).align(AlignX.RIGHT)
    }

    row(EmbeddedBundle.message("label.gdb.server.type")) {
      // The binding stores only the server id; clearing the selection stores an empty id, which
      // `byId` then has to resolve on the next reset.
      debugProbeSelector = customGaps(
        comboBox(GdbServer.all, textListCellRenderer("", GdbServer::displayName))
          .bindItem({ GdbServer.byId(wizard.state.debugProbe) }, { wizard.state.debugProbe = it?.id ?: "" })
          .align(AlignX.FILL)
      ).component

      // Swing fires item events for both the deselected and the selected entry, and each call
      // reads the combo's current item, so the field ends up showing the newly selected server's
      // path.
      debugProbeSelector.addItemListener {
        updateExecutableField()
      }
    }

    row(EmbeddedBundle.message("label.location")) {
      // Locations are kept per server id and keyed by whichever server is selected when the
      // binding runs. Typing a path and then switching servers therefore does not save it; `apply`
      // stores the field under the server selected at commit.
      executableTextField = customGaps(textFieldWithBrowseButton()
                                         .bindText(
                                           { wizard.state.gdbserverLocations[debugProbeSelector.item.id] ?: "" },
                                           { value -> wizard.state.gdbserverLocations[debugProbeSelector.item.id] = value })
                                         .align(AlignX.FILL)
      ).component
    }
    row("") {
      // The "." placeholder is replaced by `updateExecutableField` with the expected executable
      // name.
      hintLabel = label(".").customize(UnscaledGaps(left = 6, bottom = 6)).component
      hintLabel.foreground = JBUI.CurrentTheme.ContextHelp.FOREGROUND
    }
    separator()

    row(EmbeddedBundle.message("label.gdb")) {
      debuggersCombo = DebuggersComboBoxWithModel(wizard.project, isGdbOnly = true)
      cell(debuggersCombo.component)
        .align(AlignX.FILL)
    }

    row(EmbeddedBundle.message("label.target")) {
      val targetNames = runConfiguration.helper.targets.map { it.name }
      targetSelector = customGaps(comboBox(targetNames).bindItem(wizard.state::targetValue.toMutableProperty()).align(AlignX.FILL)
      ).component
      targetSelector.addItemListener {
        onTargetSelected(targetSelector.item)
      }
      // Called once directly so the binary editor matches the initially bound target before any
      // change event arrives.
      onTargetSelected(targetSelector.item)
      ComboboxSpeedSearch.installOn(targetSelector)
    }
    row(EmbeddedBundle.message("label.executable")) {
      cell(binaryEditor.comboboxWithBrowseButton).align(AlignX.FILL)
      ComboboxSpeedSearch.installOn(binaryEditor.comboboxWithBrowseButton.comboBox)
    }
    separator()
    val buttons = buttonsGroup {
      row(EmbeddedBundle.message("gdb.servers.wizard.download.binary")) {
        radioButton(CLionExecutionBundle.message("gdbserver.download.type.ALWAYS"), DownloadType.ALWAYS)
          .customize(UnscaledGaps(5, 3, 5, 10))
        radioButton(CLionExecutionBundle.message("gdbserver.download.type.UPDATED_ONLY"), DownloadType.UPDATED_ONLY)
        radioButton(CLionExecutionBundle.message("gdbserver.download.type.NONE"), DownloadType.NONE)
      }
    }
    // Maps the three radio buttons onto the `DownloadType` enum held in `downloadType`.
    buttons.bind(wizard.state::downloadType.toMutableProperty(), DownloadType::class.java)

    row(EmbeddedBundle.message("label.tcp.ip.port")) {
      // The field is limited to `PORT_RANGE`; left empty it shows the auto hint and stores an
      // empty string in `remotePort`.
      portField = IntegerField(null, PORT_RANGE.first, PORT_RANGE.last).apply {
        emptyText.text = EmbeddedBundle.message("port.number.auto")
        columns = 6
      }
      customGaps(cell(portField)
                   .bindText(
                     { wizard.state.remotePort ?: "" },
                     { value -> wizard.state.remotePort = value })
      )
    }
  }

  override fun _init() {
    super._init()
    // Fills the location field and hint for the initially selected server once the step is shown.
    updateExecutableField()
  }

  /**
   * A location already stored for the server wins. If it is missing or blank,
   * `findDefaultLocation` runs in a modal, non-cancellable progress dialog. Whatever it returns,
   * possibly null, goes into the text field only; state is updated on the next `apply`.
   */
  private fun updateExecutableField() {
    val gdbServer = debugProbeSelector.item
    var location = wizard.state.gdbserverLocations[gdbServer.id]
    if (location.isNullOrBlank()) {
      ProgressManager.getInstance().runProcessWithProgressSynchronously(
        { location = gdbServer.findDefaultLocation() },
        EmbeddedBundle.message("progress.title.looking.for.installed.utility"), false, wizard.project)
    }
    executableTextField.textField.text = location
    hintLabel.text = EmbeddedBundle.message("expected.gdbserver.name", gdbServer.defaultServerExecutableName)
  }

  /**
   * Shared 5/3/5/3 padding so the rows line up.
   */
  private fun <T: JComponent> customGaps(cell: Cell<T>): Cell<T> {
    return cell.customize(UnscaledGaps(5, 3, 5, 3))
  }

  /**
   * The text counts as valid if it is an executable file path or a name found on PATH. On Windows
   * only, a match from `findExecutableInWindowsPath` is also accepted.
   */
  private fun serverExecutableExists(): Boolean {
    val gdbExecutable = File(executableTextField.text)

    if (gdbExecutable.canExecute()) {
      return true
    }
    if (PathEnvironmentVariableUtil.findInPath(executableTextField.text) != null) return true

    return if (SystemInfo.isWindows) PathEnvironmentVariableUtil.findExecutableInWindowsPath(executableTextField.text, null) != null else false
  }

  private fun onTargetSelected(targetName: String?) {
    // A null selection, such as an empty target list, leaves the binary editor unchanged.
    if (targetName != null) {
      binaryEditor.onTargetSelected(runConfiguration.helper.findRunTarget(BuildTargetData(wizard.project.name, targetName)))
    }
  }

  override fun _commit(finishChosen: Boolean) {
    // Applied first so `verifyName` and `gatherData` see the edited values; each
    // `CommitStepException` below keeps the wizard on this page.
    commonPanel.apply()
    wizard.verifyName()
    if (executableTextField.text.isBlank()) {
      throw CommitStepException(CLionExecutionBundle.message("gdbserver.executable.not.specified"))
    }
    if (!serverExecutableExists()) {
      throw CommitStepException(CLionExecutionBundle.message("gdbserver.wrong.executable"))
    }
    // An empty port means automatic. Otherwise, for example, "70000" parses but lies outside
    // `PORT_RANGE`, so the step is rejected.
    if (portField.text.isNotEmpty()) {
      val port = portField.text.toIntOrNull()
      if (port == null || port !in PORT_RANGE) {
        throw CommitStepException(EmbeddedBundle.message("please.enter.port.number", PORT_RANGE.first, PORT_RANGE.last))
      }
    }
    // Cancellable, and exceptions from `gatherData` propagate out of `_commit` after the state was
    // already applied.
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
      ThrowableComputable { debugProbeSelector.item.gatherData(wizard.project, wizard.state) },
      EmbeddedBundle.message("progress.title.loading.devices"),
      true,
      wizard.project
    )
    with(cfg.configuration as CustomGdbServerRunConfiguration) {
      // Inside `with`, `project` is the run configuration's project; no build configuration is
      // set, only the target.
      setTargetAndConfigurationData(BuildTargetAndConfigurationData(BuildTargetData(project.name, targetSelector.item), null))
      setDebuggerData(debuggersCombo.selectedDebugger)
      binaryEditor.applyEditorTo(this)
    }
    storageUI.apply(cfg)
  }

  /**
   * The same panel instance is returned on every call, so bindings and listeners are created once.
   */
  override fun getComponent(): JComponent = commonPanel
}
