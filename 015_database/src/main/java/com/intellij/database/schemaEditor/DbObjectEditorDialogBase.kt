/*
 * Builds a modal editor dialog for a database object around a panel made by a suspend factory. It
 * also offers createDialogUi, which prepares the dialog's model and UI. The bootstrapper's
 * resources live only as long as the dialog. Pressing OK runs the panel's perform step first.
 * Callers go through initAndShow or initAndGet so that init runs before the dialog is shown.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel.ObjectEditorBootstrapper
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class DbObjectEditorDialogBase(coroutineScope: CoroutineScope,
                                        bootstrapper: ObjectEditorBootstrapper,
                                        title: String?,
                                        panelFactory: suspend (DialogWrapper) -> DbObjectEditorDialogPanelBase)
  : DbEditorDialogBase<DbObjectEditorDialogPanelBase>(bootstrapper.project, coroutineScope, panelFactory) {

  init {
    // Disposing the dialog also disposes the bootstrapper's disposable.
    Disposer.register(disposable, bootstrapper.disposable)
    setTitle(title)
  }

  public override fun getInitialSize(): Dimension {
    return JBUI.size(800, 800)
  }

  fun getStatement(): String {
    return panel.statement
  }

  override fun doOKAction() {
    // If perform returns false, the dialog stays open and the base OK handling is skipped.
    if (!panel.perform()) return
    super.doOKAction()
  }

  fun initAndShow() {
    init()
    show()
  }

  fun initAndGet(): Boolean {
    init()
    return showAndGet()
  }

  companion object {
    suspend fun createDialogUi(coroutineScope: CoroutineScope, bootstrapper: ObjectEditorBootstrapper, disposable: Disposable): DbEditorDialogUi? {
      // Takes the modality from the calling coroutine's context and checks it through
      // DbEditorModality; the model is then created with that modality.
      val modality: ModalityState = DbEditorModality.assertDialogModality(coroutineContext.contextModality())
      val model: DbEditorDialogModel = bootstrapper.createDialogModel(coroutineScope, modality)
      Disposer.register(disposable, model)
      // Builds the UI, resets it and hands it to the bootstrapper on the EDT. The model and the UI
      // are both registered under the given disposable, so they are released with it.
      return withContext<DbEditorDialogUi>(Dispatchers.EDT) {
        val dialogUi: DbEditorDialogUi = DbEditorDialogUi(model)
        Disposer.register(disposable, dialogUi)
        dialogUi.reset()
        bootstrapper.initUi(dialogUi)
        return@withContext dialogUi
      }
    }
  }
}
