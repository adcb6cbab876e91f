/*
 * Hosts the database import dialog and the action that opens it. Building the dialog publishes a
 * shown event on the application message bus and starts usage tracking, and cancelling publishes
 * closed on the same topic. Pressing OK starts runOkAction in a coroutine on the EDT under the
 * current modality. launchImport announces startedImports and then runs the import in a
 * background-progress coroutine. The companion ties a coroutine scope either to a block or to the
 * dialog's lifetime, so the scope is cancelled once nothing owns it.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.statistic.DialogActivity
import com.intellij.database.DatabaseBundle
import com.intellij.database.DbScopeProvider
import com.intellij.database.dbimport.ImportInfo
import com.intellij.database.schemaEditor.DbEditorDialogBase
import com.intellij.database.util.AsyncTaskUtils
import com.intellij.database.util.adjustPaidTier
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.messages.Topic
import com.intellij.util.ui.JBUI
import java.awt.AWTEvent
import java.awt.Dimension
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.annotations.TestOnly

/**
 * The panel factory builds the panel with the same scope and bootstrapper, tied to the dialog's
 * disposable; the !! makes a null panel fail construction.
 */
class DbImportDialog(
  coroutineScope: CoroutineScope,
  bootstrapper: DbImportDialogPanel.ImportDialogBootstrapper,
) : DbEditorDialogBase<DbImportDialogPanel>(
  bootstrapper.project,
  coroutineScope,
  { dialog -> DbImportDialogPanel.create(coroutineScope, bootstrapper, dialog.disposable)!! }) {
  /** The dialog's usage activity: from its show to its close. */
  internal val dialogActivity = DialogActivity()

  init {

    // Listeners learn of the dialog and how it was invoked before init() runs.
    ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).shown(
      project = project,
      dialog = this,
      invocation = bootstrapper.invocation
    )

    // Disposing the dialog also disposes the bootstrapper's resources.
    Disposer.register(disposable, bootstrapper.disposable)
    dialogActivity.started(project, bootstrapper.invocation)
    // isOK is read when the dialog is disposed, not now, so it reports how the dialog actually
    // closed.
    Disposer.register(disposable) { dialogActivity.closed(isOK) }

    title = DatabaseBundle.message("dialog.title.import")
    // init() runs last, after the listeners, disposers and title above are in place.
    init()
  }

  override fun getDialogModel(): DbImportDialogPanel.ImportDialogModel {
    return panel.dialogModel
  }

  override fun getInitialSize(): Dimension {
    // JBUI.size scales the 800 by 800 base to the current UI scale.
    return JBUI.size(800, 800)
  }

  override fun doCancelAction(source: AWTEvent?) {
    // The base class handles the cancel first; listeners then get closed with ok = false.
    super.doCancelAction(source)
    ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).closed(
      project = project,
      dialog = this,
      ok = false
    )
  }

  override fun doOKAction() {
    val tmpCoroutineScope = coroutineScope
    val dispatcher = Dispatchers.EDT + AsyncTaskUtils.currentModality.asContextElement()
    // UNDISPATCHED runs runOkAction in the calling thread up to its first suspension instead of
    // queueing it as a later EDT event. The modality element lets its EDT resumptions run while
    // the dialog is modal.
    tmpCoroutineScope.launch(dispatcher + CoroutineName(title), CoroutineStart.UNDISPATCHED) { runOkAction() }
  }

  class ShowAction : AnAction() {
    /**
     * update only adjusts the paid tier, so it runs on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
      e.adjustPaidTier()
    }

    override fun actionPerformed(e: AnActionEvent) {
      // Without a project the action does nothing.
      val project = e.project ?: return
      showDialog(
        DbImportDialogPanel.ImportDialogBootstrapper(
          project,
          InvocationType.JUST_SHOW_DIALOG,
        )
      )
    }
  }

  // Records how the dialog was reached; it is passed to shown listeners and to usage tracking.
  enum class InvocationType {
    JUST_SHOW_DIALOG,
    IMPORT_ACTION_ON_FILE,
    COPY_ACTION_ON_GRID,
    IMPORT_ACTION_ON_DATABASE_OBJECT,
    COPY_ACTION_ON_DATABASE_OBJECT,
    DND_DATABASE_ON_DATABASE,
    DND_FILE_ON_DATABASE,
    NO_DIALOG,
  }

  @JvmField
  internal var inProgress: Boolean = false

  // Subscribers to TOPIC; syncPublisher delivers each event synchronously on the publishing
  // thread.
  interface Listener {
    fun shown(
      project: Project,
      dialog: DialogWrapper,
      invocation: InvocationType,
    )

    fun importStarted(
      project: Project,
      dialog: DialogWrapper,
      importInfo: ImportInfo,
    )

    fun closed(
      project: Project,
      dialog: DialogWrapper,
      ok: Boolean,
    )

    fun startedImports(
      project: Project,
      dialog: DialogWrapper,
    )

    fun finishedImports(
      project: Project,
      dialog: DialogWrapper,
    )
  }

  internal fun launchImport(runner: DbImportRunner) {
    val project = project
    // If launching throws, finishedImports is published at once so listeners still see it paired
    // with startedImports, and the error is rethrown.
    ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).startedImports(project, this)
    try {
      launchImportInBg(project, title) { runImportAndNotify(runner) }
    }
    catch (e: Throwable) {
      ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).finishedImports(project, this)
      throw e
    }
  }

  companion object {
    /**
     * BroadcastDirection.NONE keeps events on the application bus from being forwarded to child
     * buses.
     */
    val TOPIC: Topic<Listener> = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)

    internal val LOG = logger<DbImportDialog>()

    private var ourForceEnabled = false

    /**
     * Only one holder at a time: a second call before parent is disposed throws, and disposing
     * parent clears the flag.
     */
    @TestOnly
    fun setForceEnabled(parent: Disposable) {
      if (ourForceEnabled) throw AssertionError("Already enabled")
      ourForceEnabled = true
      Disposer.register(parent) { ourForceEnabled = false }
    }

    /**
     * The dialog's coroutine scope stays alive until the dialog is disposed.
     */
    @JvmStatic
    @JvmName("showDialog")
    fun showDialog(bootstrapper: DbImportDialogPanel.ImportDialogBootstrapper): Unit = withCoroutineScopeBoundToDialog { scope ->
      DbImportDialog(scope, bootstrapper).also {
        it.show()
      }
    }

    @JvmStatic
    fun withCoroutineScope(r: (CoroutineScope) -> Unit) {
      // A child of the service's scope that is cancelled as soon as r returns or throws, so
      // nothing launched in it outlives the block.
      val scope = service<DbScopeProvider>().cs.childScope("DbImportDialog.withCoroutineScope")
      try {
        r(scope)
      }
      finally {
        scope.cancel()
      }
    }

    @JvmStatic
    fun withCoroutineScopeBoundToDialog(r: (CoroutineScope) -> DialogWrapper) {
      val scope = service<DbScopeProvider>().cs.childScope("DbImportDialog.withCoroutineScopeBoundToDialog")
      var takenOver = false
      try {
        val dialog = r(scope)
        // If r has already disposed the dialog, no hook is added and the finally block cancels the
        // scope.
        if (!dialog.isDisposed) {
          Disposer.register(dialog.disposable) {
            // Cancellation is posted with invokeLater rather than done inside the disposer
            // callback.
            ApplicationManager.getApplication().invokeLater {
              scope.cancel()
            }
          }
          takenOver = true
        }
      }
      finally {
        // Covers both an exception from r and a dialog that was already disposed.
        if (!takenOver) {
          scope.cancel()
        }
      }
    }

    private fun launchImportInBg(project: Project, title: String, function: suspend () -> Boolean) {
      // The job runs in a new child of GlobalScope on Dispatchers.Default, not in the dialog's
      // scope, so closing the dialog does not cancel a running import; the Boolean result is
      // dropped.
      GlobalScope.childScope(title, Dispatchers.Default).launch { withBackgroundProgress(project, title) { function() } }
    }
  }
}
