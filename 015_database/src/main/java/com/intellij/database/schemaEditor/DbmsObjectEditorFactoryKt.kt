/*
 * Declares the extension point for per-Dbms object editor factories and two helpers. init
 * registers and then resets an editor before returning it. tryCastTo returns a model's
 * single-value state only when the applier's value type fits the requested class.
 */
@file:JvmName("DbmsObjectEditorFactoryKt")

package com.intellij.database.schemaEditor

import com.intellij.database.DbmsExtension
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState
import com.intellij.database.schemaEditor.ui.DbEditor

import kotlin.jvm.JvmField

import org.jetbrains.annotations.Contract

@JvmField
internal val DbmsObjectEditorFactories = DbmsExtension<DbmsObjectEditorFactory>("com.intellij.database.objectEditorFactory")

@Contract("!null->!null;null->null")
internal fun <E : DbEditor<*, *>> init(editor: E?): E? {
  if (editor == null) return null
  editor.register()
  editor.reset()
  return editor
}

internal fun <T> tryCastTo(model: DbModelRef<*, *>, clazz: Class<T>): DbSingleValueModelState<T>? {
  val s = model.state as? DbSingleValueModelState<T>?
  val type = s?.let { model.applier.valueType }
  // A state that is not single-value leaves type null, so both kinds of mismatch end in null.
  return if (type != null && type.isKindOf(clazz)) s else null
}
