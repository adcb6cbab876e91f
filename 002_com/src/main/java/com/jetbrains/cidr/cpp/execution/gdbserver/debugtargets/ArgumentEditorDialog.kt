/*
 * Provides a dialog for editing a debug server command line as one block of text. The text is
 * parsed into an executable and a joined argument string. That pair feeds the help lookup on every
 * edit, a test run through a cloned parameters helper, and the OK callback. The center is a
 * vertical splitter with the editor on top. The lower pane swaps between the help component and
 * the test-run component, and the title and label change to match. Callers open the dialog through
 * showHelp or showTestRun on the EDT.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.ide.macro.MacrosDialog
import com.intellij.openapi.fileChooser.FileChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.util.whenTextChangedFromUi
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.DropDownLink
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Placeholder
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.ValueComponentPredicate
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.execution.ParametersListUtil
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle

import java.awt.Dimension
import java.awt.KeyboardFocusManager

import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel

internal class ArgumentEditorDialog(
  val helpComponent: HelpComponent,
  val tryRunComponent: TryRunComponent,
  val runParametersHelper: RunParametersHelper,
  val okCallback: (String, String) -> Unit,
) : DialogWrapper(true) {

  companion object {
    private const val DIMENSION_KEY = "DebugServers.ArgumentEditorDialog.DimensionKey"
    private const val PROPORTION_KEY = "DebugServers.ArgumentEditorDialog.ProportionKey"
  }

  /**
   * Controls whether the help comment beside the output label is visible; it starts true and is
   * reset by switchToHelp and switchToTest.
   */
  private val isHelpShowing = ValueComponentPredicate(true)

  /**
   * These are assigned while centerComponent is built, so reading them before init() has run
   * throws.
   */
  private lateinit var outputPlaceholder: Placeholder
  private lateinit var outputLabel: JLabel
  private lateinit var commandLineTextComponent: JBTextArea

  /**
   * Falls back from the helper's explicit directory to the expanded command line's directory, then
   * to an empty string.
   */
  private val workDir: String = runParametersHelper.workingDirectory
                                ?: runParametersHelper.expandedCommandLine().workingDirectory?.toString() ?: ""
  private val env: EnvironmentVariablesData = runParametersHelper.env ?: EnvironmentVariablesData.DEFAULT

  /**
   * Snapshot of the starting text; Save is enabled only while the editor text differs from it.
   */
  private val originalCommandLine: @NlsSafe String = runParametersHelper.commandLineText()

  // Must be declared before init(), which builds the center panel
  private val centerComponent by lazy {
    // The first component gets a quarter of the height by default, and PROPORTION_KEY keeps the
    // user's split.
    OnePixelSplitter(true, PROPORTION_KEY, 0.25f).apply {
      divider.background = JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground()

      firstComponent = panel {
        lateinit var commandLineLabel: JLabel
        row {
          commandLineLabel = label(CLionExecutionBundle.message("debug.targets.edit.label.command.line")).component
          val commandLineText = CLionExecutionBundle.message("debug.targets.edit.insert.macro")
          val filePathText = CLionExecutionBundle.message("debug.targets.edit.insert.file.path")
          // Either opens the macro dialog filtered by DEBUG_TARGET_MACRO_FILTER, or inserts a
          // chosen file or directory path escaped so that spaces in it do not split it into
          // several arguments.
          val dropDownLink = DropDownLink(CLionExecutionBundle.message("debug.targets.edit.insert.link.text"), listOf(commandLineText, filePathText)) {
            when (it) {
              commandLineText -> MacrosDialog.show(commandLineTextComponent, DEBUG_TARGET_MACRO_FILTER::invoke, null)
              filePathText -> {
                val descriptor = FileChooserDescriptorFactory.singleFileOrDir()
                FileChooser.chooseFile(descriptor, runParametersHelper.project, commandLineTextComponent, null) { file ->
                  commandLineTextComponent.replaceSelection(ParametersListUtil.escape(file.path))
                }
              }
            }
          }
          cell(dropDownLink)
            .align(AlignX.RIGHT)
        }

        row {
          textArea()
            .align(Align.FILL)
            .resizableColumn()
            .apply {
              commandLineTextComponent = component
              helpComponent.argumentsEditor = component
              commandLineLabel.labelFor = component
            }
            .applyToComponent {
              text = originalCommandLine
              lineWrap = true
              // Null makes the area inherit the container's traversal keys, so Tab and Shift+Tab
              // move focus instead of being typed into the text.
              setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null)
              setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null)

              // Each UI edit re-parses the text so the help component can react when the
              // executable changes.
              whenTextChangedFromUi(disposable) { newText ->
                val (newExe, newArgs) = getExeAndParams()
                helpComponent.notifyExecutableChanged(newExe, workDir, env)
                // Typing back the original text disables Save again.
                okAction.isEnabled = newText != originalCommandLine
              }
            }
          resizableRow()
        }
        row {
          panel {
            align(AlignX.RIGHT)
            resizableColumn()
            row {
              // Each button first prepares its content, then shows it in the lower pane.
              button(CLionExecutionBundle.message("debug.targets.edit.get.help.label")) {
                helpComponent.gatherHelpIfNeeded()
                switchToHelp()
              }
              button(CLionExecutionBundle.message("debug.targets.edit.button.test.run")) {
                executeTestRun()
                switchToTest()
              }
            }
          }
          bottomGap(BottomGap.SMALL)
        }
      }

      secondComponent = panel {
        row {
          topGap(TopGap.SMALL)
          outputLabel = label(CLionExecutionBundle.message("debug.targets.edit.group.help")).component
          comment(CLionExecutionBundle.message("debug.targets.edit.group.help.comment"))
            .align(AlignX.RIGHT)
            .visibleIf(isHelpShowing)
        }
        row {
          outputPlaceholder = placeholder()
            .align(Align.FILL)
            .resizableColumn()
          resizableRow()
        }
      }
    }
  }

  /**
   * This runs after the property initializers above, so workDir, env and originalCommandLine are
   * ready when createCenterPanel builds the panel.
   */
  init {
    init()
  }

  override fun createDefaultActions() {
    super.createDefaultActions()
    myOKAction.putValue(Action.NAME, CLionExecutionBundle.message("debug.targets.edit.save.changes"))
    // Save starts disabled because unchanged text has nothing to save.
    myOKAction.isEnabled = false
  }

  /**
   * Hands the parsed executable and arguments to the callback, then closes the dialog with the OK
   * code.
   */
  override fun doOKAction() {
    val (exePath, parameters) = getExeAndParams()
    okCallback(exePath, parameters)
    close(OK_EXIT_CODE)
  }

  override fun createCenterPanel(): JComponent {
    return centerComponent
  }

  override fun getDimensionServiceKey(): String = DIMENSION_KEY

  /**
   * The fixed 644x660 size is used only when the base class returns no size.
   */
  override fun getInitialSize(): Dimension = super.getInitialSize() ?: Dimension(644, 660)

  override fun getPreferredFocusedComponent(): JComponent = commandLineTextComponent

  /**
   * Example: `"/opt/my gdb" --port 1234` parses to three tokens, giving exe "/opt/my gdb" and
   * params "--port 1234"; empty text gives ("", "").
   */
  private fun getExeAndParams(): Pair<String, String> {
    val commandLine = ParametersListUtil.parse(commandLineTextComponent.text)
    val exePath: String = commandLine.firstOrNull() ?: ""
    val parameters: String = ParametersListUtil.join(commandLine.drop(1))
    return exePath to parameters
  }

  /**
   * Runs the edited command through a clone of the helper with only the executable and parameters
   * replaced.
   */
  private fun executeTestRun() {
    val (exePath, parameters) = getExeAndParams()
    val paramsHelper = runParametersHelper
      .clone(
        exePath = exePath,
        parameters = parameters,
      )

    tryRunComponent.testRun(paramsHelper)
  }

  /**
   * Points the lower pane, title and label at the help output and shows the help comment.
   */
  private fun switchToHelp() {
    title = CLionExecutionBundle.message("debug.targets.edit.title.gdbserver.help")
    outputLabel.text = CLionExecutionBundle.message("debug.targets.edit.group.help")
    outputPlaceholder.component = helpComponent.component
    isHelpShowing.set(true)
  }

  /**
   * Points the lower pane, title and label at the test-run output and hides the help comment.
   */
  private fun switchToTest() {
    title = CLionExecutionBundle.message("debug.targets.edit.title.validate.gdbserver")
    outputLabel.text = CLionExecutionBundle.message("debug.targets.edit.output.label")
    outputPlaceholder.component = tryRunComponent.getComponent()
    isHelpShowing.set(false)
  }

  @RequiresEdt
  fun showHelp() {
    // Content is prepared before show() so the dialog opens already on the help pane.
    helpComponent.gatherHelpIfNeeded()
    switchToHelp()
    show()
  }

  @RequiresEdt
  fun showTestRun() {
    // The test run starts before show() so the dialog opens on its output.
    executeTestRun()
    switchToTest()
    show()
  }
}
