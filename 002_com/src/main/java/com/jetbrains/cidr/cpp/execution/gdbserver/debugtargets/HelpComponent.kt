/*
 * Shows a gdbserver executable's --help output as HTML in a read-only pane, and lets a click on a
 * link insert that link's text into an arguments text field. notifyExecutableChanged records the
 * executable, working directory and environment, adds the executable to a ten-entry access-ordered
 * cache persisted through PropertiesComponent, and redraws the pane through loadHelp. gatherHelp
 * runs the executable with --help on the IO dispatcher behind a loading panel and stores the
 * converted output, or an error message, in the cache. It then calls loadHelp, which redraws the
 * pane from the cache. A null cache value means the executable has not been run yet; a pair holds
 * the success flag and the HTML.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.util.ExecUtil
import com.intellij.ide.ui.customization.CustomizationUtil
import com.intellij.ide.ui.laf.darcula.ui.DarculaScrollPaneBorder
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.UI
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.observable.util.addFocusListener
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBHtmlPane
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.DslComponentProperty
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.FocusEvent
import java.awt.event.FocusListener
import java.util.Collections
import javax.swing.JComponent
import javax.swing.event.HyperlinkEvent
import javax.swing.text.JTextComponent

class HelpComponent(
  private val project: Project,
  private val coroutineScope: CoroutineScope,
  disposable: Disposable
) {
  /**
   * Timeout in milliseconds for ExecUtil.execAndGetOutput, so a server that does not exit is given
   * up on after 15 seconds.
   */
  private val MAX_HELP_RUN_TIMEOUT = 15_000

  private val loadingPanel = HelpComponentLoadingPanelClosure(disposable, this, BorderLayout())

  internal val editor = HelpEditorPane()

  val component: JComponent = panel {
    row {
      cell(loadingPanel)
        .resizableColumn()
        .align(Align.FILL)
        .applyToComponent {
          minimumSize = Dimension(10, 10)
          val scrollPane = JBScrollPane(editor).apply { preferredSize = Dimension(100, 100) }
          // Only a Darcula border is replaced; the visual paddings let the DSL layout line the
          // pane up with neighbouring fields.
          scrollPane.border.let { b ->
            if (b is DarculaScrollPaneBorder) {
              val nb = TextAreaLookalikeDarculaScrollPaneBorder().also { scrollPane.border = it }
              putClientProperty(
                DslComponentProperty.VISUAL_PADDINGS,
                UnscaledGaps(nb.unscaledVisualPadding)
              )
            }
          }
          // The border belongs to the scroll pane rather than the editor, so the scroll pane is
          // repainted whenever the editor gains or loses focus.
          editor.addFocusListener(disposable, object : FocusListener {
            override fun focusGained(e: FocusEvent) {
              scrollPane.repaint()
            }

            override fun focusLost(e: FocusEvent) {
              scrollPane.repaint()
            }
          })
          add(scrollPane, BorderLayout.CENTER)
        }
      resizableRow()

      customize(UnscaledGapsY(6))
    }
  }

  // Keeps the last 10 gdbserver executables in access order
  private val gdbServersHelpLRU: MutableMap<String, Pair<Boolean, String?>?> = Collections.synchronizedMap(object :
                                                                                                              LinkedHashMap<String, Pair<Boolean, String?>?>(
    10, 0.3f, true) {
    // With access order on, each get, put or putIfAbsent moves a key to the end, so an 11th
    // distinct key evicts the least recently used one. The synchronized wrapper matters because
    // the IO coroutine writes while the UI thread reads.
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Pair<Boolean, String?>?>) = size > 10
  })

  /**
   * Each call of the returned lambda takes a fresh snapshot of the keys, oldest access first.
   */
  val historyProvider: () -> List<String>
    get() = { gdbServersHelpLRU.keys.toList() }

  /**
   * Restored executables get null values, so their help must be run again; empty names are
   * skipped.
   */
  init {
    PropertiesComponent.getInstance()
      .getList(GDBSERVERS_PERSISTENCE_KEY)
      ?.forEach { if (!it.isNullOrEmpty()) gdbServersHelpLRU[it] = null }
  }

  /**
   * True only when the shown text came from a successful run; it decides whether a link click
   * inserts text or re-runs the help.
   */
  private var helpLoaded = false
  private fun getInitialText() = CLionExecutionBundle.message("helpcomponent.initial.html")

  @Volatile
  private var workDir: String? = null

  @Volatile
  private var exePath: String? = null

  @Volatile
  private var env: EnvironmentVariablesData? = null

  /**
   * A blank executable is not cached or persisted, but it still becomes exePath and clears the
   * pane. putIfAbsent keeps existing help and only refreshes the key's recency. The method must
   * run on the UI thread because loadHelp requires it.
   */
  fun notifyExecutableChanged(newExe: String, newWorkDir: String, newEnv: EnvironmentVariablesData): String {
    workDir = newWorkDir
    if (newExe.isNotBlank()) {
      gdbServersHelpLRU.putIfAbsent(newExe, null)
      PropertiesComponent.getInstance().setList(GDBSERVERS_PERSISTENCE_KEY, gdbServersHelpLRU.keys)
    }

    exePath = newExe
    env = newEnv
    loadHelp()
    return newExe
  }

  @RequiresEdt
  private fun loadHelp() {
    val helpData = gdbServersHelpLRU[exePath]
    val helpText: String?
    if (exePath.isNullOrBlank() || loadingPanel.isLoading) {
      helpText = ""
      helpLoaded = false
    }
    else if (helpData == null) {
      helpText = getInitialText()
      helpLoaded = false
    }
    else {
      helpText = helpData.second
      helpLoaded = helpData.first
    }
    editor.text = helpText
    // Scrolls the pane back to the top of the new text.
    editor.caretPosition = 0
  }

  @RequiresEdt
  fun gatherHelpIfNeeded() {
    if (!helpLoaded) gatherHelp()
  }

  fun gatherHelp() {
    // The component's modality state lets the coroutine run while a modal dialog containing it is
    // open.
    coroutineScope.launch(Dispatchers.UI + ModalityState.stateForComponent(component).asContextElement()) {
      if (!isTrusted(project)) {
        editor.text = CLionExecutionBundle.message("gdbserver.error.cannotRunGdbserverUntrustedProject")
        return@launch
      }

      // The path is captured so the result is stored under the executable that was actually run,
      // even if exePath changes during the run.
      val currentExePath = exePath.nullize(true) ?: return@launch
      // Allows only one run at a time; a call made while loading returns without doing anything.
      if (loadingPanel.isLoading) return@launch

      editor.text = ""
      loadingPanel.startLoading()
      withContext(Dispatchers.IO) {
        val commandLine = RunParametersHelper(project, currentExePath, "--help", workDir, env).expandedCommandLine()
        DebugTargetsCounterUsagesCollector.runHelpGdbServer(project, commandLine)
        try {
          val output = ExecUtil.execAndGetOutput(commandLine, MAX_HELP_RUN_TIMEOUT)
          // Both output streams are concatenated, and the success flag is set regardless of the
          // exit code.
          gdbServersHelpLRU[currentExePath] = true to helpToHtml(output.stdout + output.stderr)
        }
        catch (e: Throwable) {
          // Stores false, so a later gatherHelpIfNeeded call or link click runs the help again.
          gdbServersHelpLRU[currentExePath] = false to CLionExecutionBundle.message("helpcomponent.error.html", e.localizedMessage)
        }
      }

      loadingPanel.stopLoading()
      // Redraws for the current exePath, which may differ from currentExePath.
      loadHelp()
    }
  }

  var argumentsEditor: JTextComponent? = null

  inner class HelpEditorPane : JBHtmlPane() {
    init {
      CustomizationUtil.installPopupHandler(this, "CLionDebugTargetHelpPopup", ActionPlaces.POPUP)
      this.isEditable = false
      this.border = JBUI.Borders.empty(3, 5)
      this.background = JBColor.namedColor("TextArea.background")
      this.text = getInitialText()
      // When help is not loaded (initial or error text), clicking any link starts a help run
      // instead of inserting text.
      this.addHyperlinkListener {
        if (it.eventType === HyperlinkEvent.EventType.ACTIVATED) {
          if (helpLoaded) {
            insertToGdbServerArgumentsLine(it.description)
          }
          else gatherHelp()
        }
      }
    }

    fun gatherHelp() {
      this@HelpComponent.gatherHelp()
    }

    /**
     * A null character, meaning the start or end of the text, needs no space.
     */
    private fun shouldAddSpace(char: Char?) = char?.isWhitespace() == false

    /**
     * Example: in "ab" with the caret between the letters, inserting X gives "a X b". The caret
     * then moves to selectionEnd - 1, which places it before the added trailing space.
     */
    fun insertToGdbServerArgumentsLine(text: String) {
      val editor = argumentsEditor ?: return
      val addSpaceBefore = shouldAddSpace(editor.text.getOrNull(editor.selectionStart - 1))
      val addSpaceAfter = shouldAddSpace(editor.text.getOrNull(editor.selectionEnd))
      val toAdd = when {
        addSpaceBefore && addSpaceAfter -> " $text "
        addSpaceBefore -> " $text"
        addSpaceAfter -> "$text "
        else -> text
      }
      editor.replaceSelection(toAdd)
      if (addSpaceAfter) editor.caretPosition = editor.selectionEnd - 1
      editor.requestFocus()
    }

  }

}
