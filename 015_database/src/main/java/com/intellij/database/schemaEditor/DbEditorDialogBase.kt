/*
 * Provides a non-modal editor dialog whose panel is built lazily. The panel is created the first
 * time the dialog's content is shown. A coroutine launched in the given scope awaits it, and the
 * factory then runs on the EDT. While it runs, the dialog shows a loading indicator and keeps OK
 * disabled. Until the panel exists, help, data, focus and cancel fall back to defaults that do not
 * touch the editor UI. Cancelling a modified editor can ask for confirmation, depending on a
 * database setting.
 */
package com.intellij.database.schemaEditor

import com.intellij.CommonBundle
import com.intellij.database.DatabaseBundle
import com.intellij.database.dbimport.editor.CallSiteLazy
import com.intellij.database.settings.DatabaseSettings
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.DoNotAskOption
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.update.UiNotifyConnector
import java.awt.BorderLayout
import java.awt.EventQueue
import java.awt.event.ActionEvent
import java.awt.event.KeyEvent
import javax.swing.Action
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class DbEditorDialogBase<P : DbEditorDialogBase.DbEditorDialogPanel>(
  project: Project,
  val coroutineScope: CoroutineScope,
  panelFactory: suspend (DialogWrapper) -> P,
) : DialogWrapper(project), DbEditorDialog, UiDataProvider {
  protected val content = JBLoadingPanel(BorderLayout(), disposable)
  /**
   * The body runs on the EDT. It checks the coroutine's modality, and only after the component is
   * added does it stop loading and enable OK, which init disabled.
   */
  private val lazyPanel: CallSiteLazy<P> = CallSiteLazy {
    withContext(Dispatchers.EDT) {
      content.startLoading()
      DbEditorModality.assertDialogModality(coroutineContext.contextModality())
      panelFactory(this@DbEditorDialogBase).also {
        content.add(it.component, BorderLayout.CENTER)
        content.stopLoading()
        isOKActionEnabled = true
      }
    }
  }

  init {
    isModal = false
    isOKActionEnabled = false
    UiNotifyConnector.doWhenFirstShown(content, {
      // UNDISPATCHED starts the coroutine in the current call until it first suspends. The
      // modality element gives the panel factory the modality that assertDialogModality checks.
      coroutineScope.launch(ModalityState.defaultModalityState().asContextElement(), CoroutineStart.UNDISPATCHED) {
        awaitPanel()
      }
    }, disposable)
  }

  protected override fun getHelpId(): String? {
    // Before the panel exists, a fixed help topic is used. Afterwards the builder chooses one for
    // the dialog model's identity.
    if (!lazyPanel.isInitialized) return "reference.tools.datasource.table.modify"
    return editorDialogUi.editorController.getBuilder().getHelpId(editorDialogUi.editorController, getDialogModel().identity)
  }

  override fun uiDataSnapshot(sink: DataSink) {
    if (!lazyPanel.isInitialized) return
    sink[DbEditorDialogUi.KEY] = editorDialogUi
  }

  override fun getOKAction(): Action {
    return object : OkAction() {
      override fun actionPerformed(e: ActionEvent) {
        val ce = EventQueue.getCurrentEvent()
        // A bare Enter with no modifier keys is ignored, so pressing Enter inside the editor does
        // not confirm. Modified Enter or a button click still run the normal OK action.
        if (ce is KeyEvent && ce.getModifiersEx() == 0 && ce.keyCode == KeyEvent.VK_ENTER) {
          return
        }
        super.actionPerformed(e)
      }
    }
  }

  override fun doCancelAction() {
    // If the panel never loaded, there are no edits to lose, so the dialog closes without asking.
    if (lazyPanel.isInitialized && userCancelledCancel(project, editorDialogUi.isModified)) return
    super.doCancelAction()
  }

  override fun getCenterPanel(): JComponent {
    return content
  }

  protected override fun createCenterPanel(): JComponent {
    return getCenterPanel()
  }

  protected override fun getDimensionServiceKey(): String? {
    // The key is the runtime subclass's simple name, so each subclass keeps its own stored size
    // and position.
    return javaClass.getSimpleName()
  }

  override fun getPreferredFocusedComponent(): JComponent {
    if (!lazyPanel.isInitialized) return content
    return editorDialogUi.editor.getPreferredFocusComponent()
  }

  val panel: P
    get() = lazyPanel.getInitialized()

  suspend fun awaitPanel(): P = lazyPanel.getValue()

  open fun getDialogModel(): DbEditorDialogModel = panel.dialogModel

  override fun getEditorDialogUi(): DbEditorDialogUi = panel.editorDialogUi

  interface DbEditorDialogPanel {
    val component: JComponent
    val dialogModel: DbEditorDialogModel
      get() = editorDialogUi.dialogModel
    val editorDialogUi: DbEditorDialogUi
  }

  companion object {
    @JvmStatic
    fun userCancelledCancel(project: Project?, modified: Boolean): Boolean {
      val confirmLoss = DatabaseSettings.getSettings().ddlConfirmLoss
      if (modified && confirmLoss) {
        return !MessageDialogBuilder.okCancel(CommonBundle.getWarningTitle(), DatabaseBundle.message("about.to.lose.changes"))
          .yesText(Messages.getOkButton()).noText(Messages.getCancelButton())
          .icon(Messages.getWarningIcon())
          .doNotAsk(object : DoNotAskOption.Adapter() {
            override fun rememberChoice(isSelected: Boolean, exitCode: Int) {
              // Ticking the do-not-ask box stores false, so later cancels skip the prompt.
              // Listeners are then told that the settings changed.
              DatabaseSettings.getSettings().ddlConfirmLoss = !isSelected
              DatabaseSettings.fireSettingsChanged()
            }
          })
          .ask(project)
      }
      return false
    }
  }
}
