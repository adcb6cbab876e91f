package com.intellij.database.editor

import com.intellij.database.schemaEditor.DbEditorDialogUi
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Disposer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Makes the object editor UI of a structure tab, as the modify-object dialog makes its own, outside any modal dialog. */
internal object DbEditorDialogUiFactory {
  suspend fun createDialogUi(disposable: Disposable, model: TableStructureEditorModel): DbEditorDialogUi {
    val bootstrapper = model.bootstrapper
    val dialogModel = bootstrapper.createDialogModel(model.coroutineScope, ModalityState.nonModal())
    Disposer.register(disposable, dialogModel)
    return withContext(Dispatchers.EDT) {
      DbEditorDialogUi(dialogModel).also {
        Disposer.register(disposable, it)
        it.reset()
        bootstrapper.initUi(it)
      }
    }
  }
}
