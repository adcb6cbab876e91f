/*
 * Picks the UI editor for a schema-editor model by testing the runtime type of its state, then the
 * applier's value type, the property key and controller hints. createObjectEditor is the entry
 * point, and createObjectEditorImpl runs ordered type checks where the first match wins. Text
 * states go through createTextEditor and collection states through createCollectionEditor, and
 * subclasses can override the latter. The top-level init helper registers and resets a built
 * editor, and tryCastTo narrows single-value states by value type. A state that matches nothing
 * ends in an AssertionError.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.DbmsExtension
import com.intellij.database.schemaEditor.model.DbModelRef
import com.intellij.database.schemaEditor.model.state.DbSingleValueModelState
import com.intellij.database.schemaEditor.ui.DbEditor

import kotlin.jvm.JvmField

import org.jetbrains.annotations.Contract
import com.intellij.database.Dbms
import com.intellij.database.model.DataType
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.properties.Grants
import com.intellij.database.model.basic.BasicGrantee
import com.intellij.database.model.basic.BasicModLikeCheck
import com.intellij.database.model.basic.BasicModNamedElement
import com.intellij.database.model.basic.BasicModSourceAware
import com.intellij.database.model.basic.BasicModTrigger
import com.intellij.database.model.basic.BasicModTypedElement
import com.intellij.database.model.basic.VmColumn
import com.intellij.database.model.basic.VmView
import com.intellij.database.schemaEditor.model.applier.DbForeignKeyColumnsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbIndexColumnsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbKeyColumnsModelApplier
import com.intellij.database.schemaEditor.model.applier.DbPropertyModelApplierBase
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState
import com.intellij.database.schemaEditor.model.state.DbCompoundModelState
import com.intellij.database.schemaEditor.model.state.DbEmbeddedObjectModelState
import com.intellij.database.schemaEditor.model.state.DbGenNameModelState
import com.intellij.database.schemaEditor.model.state.DbIndirectReferenceModelState
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.model.state.DbObjectGrantsModelState
import com.intellij.database.schemaEditor.model.state.DbSeqIdPropModelState
import com.intellij.database.schemaEditor.model.state.DbStructureModelState
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState
import com.intellij.database.schemaEditor.model.state.DbTextModelState
import com.intellij.database.schemaEditor.model.state.DbUserGrantsModelState
import com.intellij.database.schemaEditor.ui.DbAdvancedTextEditor
import com.intellij.database.schemaEditor.ui.DbBoolEditor
import com.intellij.database.schemaEditor.ui.DbCollectionEditor
import com.intellij.database.schemaEditor.ui.DbDataTypeEditor
import com.intellij.database.schemaEditor.ui.DbEditorController
import com.intellij.database.schemaEditor.ui.DbEmbeddedObjectEditor
import com.intellij.database.schemaEditor.ui.DbEnumEditor
import com.intellij.database.schemaEditor.ui.DbForeignKeyColumnsEditor
import com.intellij.database.schemaEditor.ui.DbFormCompoundEditor
import com.intellij.database.schemaEditor.ui.DbGenNameEditor
import com.intellij.database.schemaEditor.ui.DbIndexColumnsEditor
import com.intellij.database.schemaEditor.ui.DbKeyColumnsEditor
import com.intellij.database.schemaEditor.ui.DbObjectGrantsEditor
import com.intellij.database.schemaEditor.ui.DbReferenceEditor
import com.intellij.database.schemaEditor.ui.DbSqlBigEditor
import com.intellij.database.schemaEditor.ui.DbSqlExpressionEditor
import com.intellij.database.schemaEditor.ui.DbStructureEditor
import com.intellij.database.schemaEditor.ui.DbStructureNodeEditor
import com.intellij.database.schemaEditor.ui.DbTextEditor
import com.intellij.database.schemaEditor.ui.DbTextEditorBase
import com.intellij.database.schemaEditor.ui.DbToggleableFormCompoundEditor
import com.intellij.database.schemaEditor.ui.DbUserGrantsEditor
import com.intellij.database.types.DasType

/**
 * Holds the factories registered under the object editor factory extension point. JvmField exposes
 * it to Java callers as a plain static field.
 */
@JvmField
val DbmsObjectEditorFactories = DbmsExtension<DbmsObjectEditorFactory>("com.intellij.database.objectEditorFactory")

/**
 * Calls register and then reset on the editor, and returns the same instance. A null editor comes
 * back as null and neither call is made, as the Contract states.
 */
@Contract("!null->!null;null->null")
fun <E : DbEditor<*, *>> init(editor: E?): E? = editor?.apply {
  register()
  reset()
}

/**
 * Returns the state only when it is a single-value state and the applier's value type is a kind of
 * clazz. Otherwise it returns null, which includes the case where the value type is null.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> tryCastTo(model: DbModelRef<*, *>, clazz: Class<T>): DbSingleValueModelState<T>? {
  val state = model.state
  // The generic cast is erased, so only DbSingleValueModelState is checked at runtime; the takeIf
  // test against the applier's value type is what actually checks T.
  return (state as? DbSingleValueModelState<T>)?.takeIf { model.applier.valueType?.isKindOf(clazz) ?: false }
}

/**
 * Open so that DBMS-specific factories can override the editor choice while keeping the dbms they
 * serve.
 */
open class DbmsObjectEditorFactory(val dbms: Dbms) : DbObjectEditorFactory {

  @Suppress("UNCHECKED_CAST")
  override fun <E: BasicElement, S: DbModelState> createObjectEditor(controller: DbEditorController, modelRef: DbModelRef<E, S>): DbEditor<E, S>? {
    // The cast is unchecked at runtime, so a mismatch between E, S and the editor built only shows
    // up when the result is used.
    return createObjectEditorImpl(controller, modelRef) as DbEditor<E, S>?
  }

  /**
   * The checks run from top to bottom and each one returns. This order decides which editor a
   * state gets when it fits more than one branch.
   */
  protected open fun createObjectEditorImpl(controller: DbEditorController, modelRef: DbModelRef<*, *>): DbEditor<*, *>? {
    @Suppress("UNCHECKED_CAST")
    val model = modelRef as DbModelRef<BasicElement, DbModelState>
    val s = model.state
    if (s is DbStructureModelState) return DbStructureEditor(controller, model.castState(s))
    if (s is DbStructureNodeState<*, *>) return DbStructureNodeEditor(controller, model.castState(s))
    if (s is DbEmbeddedObjectModelState<*>) {
      @Suppress("UNCHECKED_CAST")
      return DbEmbeddedObjectEditor(controller, model.castState(s as DbEmbeddedObjectModelState<BasicElement>))
    }
    // Checked before the general compound case, so a sequence-identity state never reaches that
    // branch.
    if (s is DbSeqIdPropModelState) {
      val pa = model.applier as? DbPropertyModelApplierBase<*, *, *>
      // With a property applier that has no default, the property can be absent, so it gets the
      // toggleable editor. Any other applier gets an ordinary form.
      if (pa != null && pa.default == null) return DbToggleableSeqIdEditor(controller, model.castState(s))
      val m = model.castState<DbSeqIdPropModelState>(s)
      // The lambda lets the controller decide which child models get their own editor inside the
      // form.
      return DbFormCompoundEditor(controller, m) { controller.shouldHaveEditor(it) }
    }
    if (s is DbCompoundModelState) return DbFormCompoundEditor(controller, model.castState(s)) { controller.shouldHaveEditor(it) }
    if (s is DbObjectGrantsModelState<*>) {
      @Suppress("UNCHECKED_CAST")
      return DbObjectGrantsEditor.create(controller, model.castState(s as DbObjectGrantsModelState<Grants.Grant>))
    }
    if (s is DbUserGrantsModelState<*>) {
      // The identity must cast to a grantee here. A null from tryCast throws NullPointerException.
      val identity = ElementIdentity.tryCast<BasicGrantee>(model.identity, BasicGrantee::class.java)!!
      return DbUserGrantsEditor(controller, model.castIdentity(identity).castState(s))
    }
    // If no specialised collection editor fits, the code skips the rest of this else-if chain and
    // falls through to the Boolean and Enum checks below.
    if (s is DbCollectionModelState<*>) {
      val editor = createCollectionEditor(controller, model.castState(s))
      if (editor != null) return editor
    }
    else if (s is DbIndirectReferenceModelState<*, *>) {
      @Suppress("UNCHECKED_CAST")
      return DbReferenceEditor.create(controller, model.castState(s as DbIndirectReferenceModelState<BasicElement, String>))
    }
    else if (s is DbGenNameModelState) {
      return DbGenNameEditor(controller, model.castState(s))
    }
    else if (s is DbTextModelState) {
      val m = model.castState(s)
      return createTextEditor(controller, m)
    }

    // javaObjectType gives the boxed Boolean class, the one a value type would report, not the
    // primitive boolean class.
    tryCastTo(model, Boolean::class.javaObjectType)?.let { return DbBoolEditor(controller, model.castState(it)) }
    tryCastTo(model, Enum::class.java)?.let { return DbEnumEditor(controller, model.castState(it)) }
    // The message names only the state's simple class name, for example DbTextModelState.
    throw AssertionError("Unsupported model: " + model.state.javaClass.simpleName)
  }

  /**
   * Order of choice: a data-type value type first, then the builder's big-SQL hint, then
   * SQL-expression keys, then a plain single-line field. Anything else gets the advanced editor.
   * For example, a single-line NAME property skips the plain editor and ends up in
   * DbAdvancedTextEditor.
   */
  private fun createTextEditor(controller: DbEditorController, model: DbModelRef<*, DbTextModelState>): DbTextEditorBase<*, *> {
    val type = model.applier.valueType
    if (type != null && (type.isKindOf(DataType::class.java) || type.isKindOf(DasType::class.java))) {
      return DbDataTypeEditor(controller, model)
    }
    // The decision comes from the controller's builder, not directly from this factory's own
    // isBigSqlEditor.
    if (controller.builder.isBigSqlEditor(controller, model)) return DbSqlBigEditor(controller, model)
    if (isSqlExpression(model)) return DbSqlExpressionEditor(controller, model)
    // The plain editor is only for single-line properties other than the element name. Multiline
    // text and names fall through to the advanced editor.
    if (model.getModelInternalKey() != BasicModNamedElement.NAME && !model.getState().isMultiline()) {
      return DbTextEditor(controller, model)
    }
    return DbAdvancedTextEditor(controller, model)
  }

  /**
   * VmView.QUERY also appears in isBigSqlEditor. When the builder reports a big editor for it,
   * that check runs first in createTextEditor, so this branch is not reached.
   */
  protected fun isSqlExpression(model: DbModelRef<*, DbTextModelState>): Boolean {
    val key = model.getModelInternalKey()
    return (key == BasicModTypedElement.DEFAULT_EXPRESSION
            || key == BasicModLikeCheck.PREDICATE
            || key == BasicModTrigger.CONDITION
            || key == VmColumn.EXPRESSION
            || key == VmView.QUERY)
  }

  /**
   * Only view queries and stored source text count as big SQL. Every other key returns false.
   */
  override fun isBigSqlEditor(controller: DbEditorController, model: DbModelRef<*, DbTextModelState>): Boolean {
    val key = model.getModelInternalKey()
    return key == VmView.QUERY || key == BasicModSourceAware.SOURCE_TEXT
  }

  /**
   * Tries index columns, then foreign-key columns, then key columns. tryCastItem gives null when
   * the items are not of that class, so the first kind that matches wins. Null means no
   * specialised editor applies.
   */
  protected open fun createCollectionEditor(controller: DbEditorController, model: DbModelRef<*, DbCollectionModelState<*>>): DbCollectionEditor<*, *>? {
    model.castState(model.state.tryCastItem<DbIndexColumnsModelApplier.IndexColumn>(DbIndexColumnsModelApplier.IndexColumn::class.java))?.let { return DbIndexColumnsEditor(controller, it) }
    model.castState(model.state.tryCastItem<DbForeignKeyColumnsModelApplier.FkColumn>(DbForeignKeyColumnsModelApplier.FkColumn::class.java))?.let { return DbForeignKeyColumnsEditor(controller, it) }
    model.castState(model.state.tryCastItem<DbKeyColumnsModelApplier.KeyColumn>(DbKeyColumnsModelApplier.KeyColumn::class.java))?.let { return DbKeyColumnsEditor(controller, it) }
    return null
  }

  // Sequence identity property without a default value; its presence is switched by the toggle.
  private class DbToggleableSeqIdEditor<E: BasicElement>(controller: DbEditorController, model: DbModelRef<E?, DbSeqIdPropModelState?>) : DbToggleableFormCompoundEditor<E, DbSeqIdPropModelState?>(controller, model, { controller.shouldHaveEditor(it) }) {
    // The toggle writes straight into the state's isPresent flag, and getToggleState reads the
    // same flag back, so the toggle and the model hold one value.
    override fun setToggleState(selected: Boolean) {
      state.isPresent = selected
    }

    override fun getToggleState(): Boolean {
      return state.isPresent
    }
  }
}
