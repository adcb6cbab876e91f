/*
 * Builds a dialog that shows scripting options above an SQL preview and, on OK, acts on the data
 * source: for a local data source it runs the previewed statement, and for an SQL data source it
 * writes the generated DDL into its files and selects them. Subclasses supply the scripting task
 * through getTask and applyAndGetTask and rebuild the preview in settingsChanged. Every edit in
 * the options panel goes through applyOptions, which adds the data source's code style before
 * calling settingsChanged. The companion offers a standalone options popup and a helper that turns
 * a task into a complete creation-script builder.
 */
package com.intellij.database.view.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.DbScopeProvider
import com.intellij.database.actions.selectFile
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.script.generator.DelegateScriptingOptions
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptingAlterTask
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingSingleModelTask
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.database.script.generator.getCodeStyle
import com.intellij.database.script.generator.ui.ScriptOptionsPanel
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.database.view.editors.DatabaseEditorUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.util.ProgressWindow
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import java.util.function.Consumer
import java.util.function.Supplier
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class DatabaseScriptDialog(
  project: Project,
  protected val myDataSource: RawDataSource,
  protected val mySearchPath: SearchPath?,
  title: @NlsContexts.DialogTitle String,
) : DialogWrapper(project) {
  @JvmField
  protected val myProject: Project = project
  @JvmField
  protected val myPreviewPanel: SqlPreviewComponent = object : SqlPreviewComponent(myProject, myDataSource, mySearchPath, "", false, { close(CANCEL_EXIT_CODE) }) {}
  @JvmField
  protected val myLoadingPanel: JBLoadingPanel = JBLoadingPanel(BorderLayout()) { panel -> LoadingDecorator(panel, disposable, 100, true) }
  /**
   * Each change in the options panel re-gathers all options and routes them through applyOptions.
   */
  protected val myOptionsPanel: ScriptOptionsPanel = ScriptOptionsPanel { applyOptions() }

  init {
    myPreviewPanel.editor.setMinimumSize(JBUI.size(120, 120))
    myLoadingPanel.add(myPreviewPanel.editor, BorderLayout.CENTER)
    setTitle(title)
  }

  protected open fun createPreviewActions(): List<AnAction> {
    return emptyList()
  }

  /**
   * getTask is first called here, after super.init builds the panels, so subclasses must be able
   * to return a task by the time init runs.
   */
  override fun init() {
    super.init()
    val task = getTask()
    myOptionsPanel.adjustOptionsUI(task, task.options)
  }

  protected fun applyOptions() {
    settingsChanged(appendCodeStyle(myOptionsPanel.gatherOptions()))
  }

  override fun getDimensionServiceKey(): @NlsSafe String {
    return javaClass.getName()
  }

  protected abstract fun getTask(): ScriptingTask

  protected abstract suspend fun applyAndGetTask(): ScriptingTask

  /**
   * The code style is set on a DelegateScriptingOptions wrapper around op, and the wrapper is what
   * gets returned and passed to settingsChanged.
   */
  protected fun appendCodeStyle(op: ScriptingOptions): ScriptingOptions {
    val style = getCodeStyle(myDataSource)
    val res = DelegateScriptingOptions(op)
    res[ScriptingOptionStatic.CODE_STYLE] = style
    return res
  }

  protected abstract fun settingsChanged(options: ScriptingOptions?)

  override fun createCenterPanel(): JComponent? {
    val splitter = DatabaseEditorUtil.createHideableSplitter(
      DatabaseBundle.message("separator.preview"),
      createTopComponent(),
      myLoadingPanel, getDimensionServiceKey(),
      0.5f
    )
    splitter.trailWidget = myPreviewPanel.createToolbar()
    return splitter
  }

  protected fun createTopComponent(): JComponent {
    val pane = ScrollPaneFactory.createScrollPane(myOptionsPanel.component, true)
    pane.setMinimumSize(JBUI.size(300, 50))
    return pane
  }

  val statement: String
    get() = myPreviewPanel.query

  /**
   * If perform returns false the dialog stays open; closing is then left to the coroutine started
   * in perform.
   */
  override fun doOKAction() {
    if (!perform()) return
    super.doOKAction()
  }

  /**
   * Always true here, so perform returns true and the dialog closes at once while the database or
   * DDL work keeps running in the launched coroutine.
   */
  protected val isInstantClose: Boolean
    get() = true

  /**
   * A local source runs the script, an SQL data source updates its DDL files, and any other source
   * does nothing but lets the dialog close. When instantClose is false, perform returns false and
   * the coroutine closes with OK_EXIT_CODE after the work finishes.
   */
  protected open fun perform(): Boolean {
    val instantClose = this.isInstantClose
    val ds = myDataSource
    if (ds is LocalDataSource) {
      service<DbScopeProvider>().launchWithModality(Dispatchers.EDT) {
        performInDatabaseAndClose(ds, instantClose)
      }
      return instantClose
    }
    if (ds is SqlDataSource) {
      service<DbScopeProvider>().launchWithModality(Dispatchers.EDT) {
        updateSqlDataSource(ds)
        if (!instantClose) close(OK_EXIT_CODE)
      }
      return instantClose
    }
    return true
  }

  private suspend fun performInDatabaseAndClose(lds: LocalDataSource, instantClose: Boolean) {
    val task = AsyncTask.frame(title)
    // With instant close, the progress shows in a background indicator because the dialog is
    // already gone; otherwise a ProgressWindow tied to the project is used.
    val indicator = if (instantClose) AsyncUtil.createBackgroundIndicator(myProject, task.name, true) as ProgressWindow
    else ProgressWindow(true, myProject)
    AsyncTask.withIndicator(task, indicator)
    indicator.setTitle(task.name)

    // The script runs in the task's coroutine context, and the close is switched back to the EDT
    // because Swing dialogs must be closed there.
    withContext(task.element) {
      performInDatabase(lds)
      if (!instantClose) {
        withContext(Dispatchers.EDT) {
          close(OK_EXIT_CODE)
        }
      }
    }
  }

  protected suspend fun performInDatabase(dataSource: LocalDataSource) {
    runScript(dataSource, false)
  }

  protected suspend fun updateSqlDataSource(ds: SqlDataSource) {
    withContext(Dispatchers.EDT) {
      // applyAndGetTask runs on the EDT, updateDdl is moved to Dispatchers.Default, and the
      // returned files, made into a set to drop duplicates, are selected back on the EDT.
      val task = applyAndGetTask()
      val files = withContext(Dispatchers.Default) {
        ds.getCodeEditorManager().updateDdl(task, true)
      }
      selectFile(myProject, files.toSet())
    }
  }

  /** @param nonModalSync if that's sync execution
   */
  suspend fun runScript(localDataSource: LocalDataSource, nonModalSync: Boolean) {
    // The preview text is read once; an empty preview means nothing to run, so no refactoring
    // handler is created.
    val statement = statement
    if (statement.isEmpty()) return
    val handler = createRefactoringHandler(localDataSource).setStatement(statement)

    // Subclasses may add context to the handler here before the statements run.
    fillContext(handler)

    handler.runStatements(nonModalSync)
  }

  protected fun createRefactoringHandler(localDataSource: LocalDataSource): DatabaseRefactoringHandler {
    return DatabaseRefactoringHandler(myProject, localDataSource, getSearchPath())
  }

  fun getSearchPath(): SearchPath? {
    return mySearchPath
  }

  /**
   * Empty by default; overriding is optional.
   */
  protected open fun fillContext(handler: DatabaseRefactoringHandler) {
  }

  protected fun updateText(script: ScriptingResult) {
    updateText(script.script)
  }

  protected fun updateText(script: CompositeText) {
    myPreviewPanel.setQuery(script)
  }

  /**
   * init must run before showing so the options UI is adjusted to the task; initAndGet returns
   * whether the user confirmed the dialog.
   */
  fun initAndShow() {
    init()
    show()
  }

  fun initAndGet(): Boolean {
    init()
    return showAndGet()
  }

  companion object {
    fun showSettingsPopup(task: ScriptingTask,
                          callback: Consumer<ScriptingOptions>): JBPopup {
      // A Ref is needed because the panel's change callback must read options from the panel
      // itself, which does not exist yet when the lambda is created.
      val ref = Ref.create<ScriptOptionsPanel>()
      ref.set(ScriptOptionsPanel { callback.accept(ref.get().gatherOptions()) })
      ref.get().adjustOptionsUI(task, task.options)
      val component = ref.get().component
      // Regular panel insets are added because the component is shown bare in a popup rather than
      // inside the dialog layout.
      UIUtil.addInsets(component, UIUtil.PANEL_REGULAR_INSETS)
      return JBPopupFactory.getInstance().createComponentPopupBuilder(component, component)
        .setRequestFocus(true).createPopup()
    }

    fun createSettingsPopupAction(
      task: Supplier<out ScriptingTask>,
      callback: Consumer<ScriptingOptions>
    ): AnAction {
      return object : DumbAwareAction(
        DatabaseBundle.messagePointer("action.DatabaseScriptDialog.settings.text"),
        Presentation.NULL_STRING,
        AllIcons.General.GearPlain
      ) {
        override fun actionPerformed(e: AnActionEvent) {
          // The task is fetched from the supplier on each click, so the popup reflects the current
          // task rather than one captured when the action was created.
          showSettingsPopup(task.get(), callback).showInBestPositionFor(e.dataContext)
        }
      }
    }

    /**
     * A single-model task keeps its model and elements; an alter task uses its target model and
     * the creation element of each correspondence, with null creation elements dropped by
     * filterMap. For example, three correspondences where one has no creation element yield two
     * elements. Any other task type throws IllegalArgumentException.
     */
    fun prepareCreationTask(task: ScriptingTask): ScriptingSingleModelTaskBuilder {
      val (first, second) =
        if (task is ScriptingSingleModelTask) {
          task.model to task.elements
        }
        else if (task is ScriptingAlterTask) {
          val elements = JBIterable.from(task.correspondence).filterMap { d -> d.creationElement }
          task.targetModel to elements
        }
        else {
          throw IllegalArgumentException("Unexpected task type: $task")
        }
      val b = ScriptingSingleModelTaskBuilder(first, ScriptCategory.CREATE_COMPLETE)
      b.addElements(second)
      return b
    }
  }
}
