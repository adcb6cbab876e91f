package com.intellij.database.schemaEditor

import com.intellij.database.model.meta.BasicMetaId
// aliased so that the file-level extension is called instead of the list's own remove
import com.intellij.database.schemaEditor.remove as removeMetaId

internal class DbmsObjectEditorModelFactoryMetaIdRemover(val receiver: MutableList<BasicMetaId>) : (BasicMetaId) -> Unit {
  override fun invoke(id: BasicMetaId) {
    // Mutates the captured list in place, so the closure's creator sees the removal.
    receiver.removeMetaId(id)
  }
}
