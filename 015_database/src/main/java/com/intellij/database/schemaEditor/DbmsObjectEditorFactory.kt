package com.intellij.database.schemaEditor

import com.intellij.database.DbmsExtension
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState
import com.intellij.database.schemaEditor.ui.DbEditor

import kotlin.jvm.JvmField

import org.jetbrains.annotations.Contract

@JvmField
val DbmsObjectEditorFactories = DbmsExtension<DbmsObjectEditorFactory>("com.intellij.database.objectEditorFactory")

/**
 * A null editor passes through as null; a non-null one is registered before it is reset.
 */
@Contract("!null->!null;null->null")
fun <E : DbEditor<*, *>> init(editor: E?): E? = editor?.apply {
  register()
  reset()
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> tryCastTo(model: DbModelRef<*, *>, clazz: Class<T>): DbSingleValueModelState<T>? {
  val state = model.state
  // The cast is unchecked, so the value-type check is the real guard; a null value type gives
  // null.
  return (state as? DbSingleValueModelState<T>)?.takeIf { model.applier.valueType?.isKindOf(clazz) ?: false }
}
