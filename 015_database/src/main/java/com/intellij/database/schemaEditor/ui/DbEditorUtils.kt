/*
 * Builds the SQL editor fields used by the schema editor and attaches completion context to them.
 * It also walks element identity hierarchies through an ElementMatcher. Fragment fields come from
 * dialect-specific PSI fragments and get a manual popup button, a completion hint and
 * auto-selection. initCompletion and setCompletionContext store the data source, search path and a
 * context-object supplier on the field's PSI file, so they need a field whose project and PSI file
 * already exist. skipTo, isAncestor and getAncestorUnder climb parents one step at a time through
 * matcher.getParent until they find a match or reach null.
 */
package com.intellij.database.schemaEditor.ui

import com.intellij.codeInsight.AutoPopupController
import com.intellij.database.DatabaseDataKeysCore
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicDataObject
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.psi.DbDataSource
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementMatcher
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.state.DbModelState
import com.intellij.database.schemaEditor.owner.ElementMatcherImpl
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseDialogsHelper
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.ui.EditorTextField
import com.intellij.util.textCompletion.TextCompletionUtil

import java.util.function.Supplier

/**
 * The flag goes into every editor the field creates, so completion pops up whenever that editor
 * gains focus.
 */
fun EditorTextField.enableAutoPopup() = addSettingsProvider { it.putUserData(AutoPopupController.AUTO_POPUP_ON_FOCUS_GAINED, true) }

fun initCompletion(editor: DbEditor<*, *>, field: EditorTextField) {
  // If the field has no project, or its document has no PSI file, nothing is stored. A null data
  // source yields a null search path, and both keys are then set to null.
  val psiFile = field.getPsiFile() ?: return
  val dataSource = editor.controller.modelController.getDataSource(editor.identity)
  val path = dataSource.getSearchPath(editor)

  DatabaseDataKeysCore.DATA_SOURCE_KEY[psiFile] = dataSource
  DatabaseDataKeysCore.SEARCH_PATH_KEY[psiFile] = path
}

/**
 * Finds the nearest namespace at or above the edited element and resolves it to a schema, or to
 * null. DbImplUtilCore then picks the search-path object for this data source. The cast throws if
 * the controller's matcher is a different ElementMatcher implementation.
 */
private fun DbDataSource?.getSearchPath(editor: DbEditor<*, *>): SearchPath? {
  if (this == null) return null
  val matcher = editor.controller.modelController.matcher as ElementMatcherImpl
  val nspId = skipTo(matcher, editor.identity, BasicNamespace::class.java)
  val schema = nspId?.let {
    matcher.findElement(it)
  }

  return ObjectPaths.searchPathOf(DbImplUtilCore.getSearchPathObjectForSwitch(this, schema))
}

fun setCompletionContext(editor: DbEditor<*, *>, field: EditorTextField) {
  val psiFile = field.getPsiFile() ?: return
  // The supplier runs on demand, so it sees actualOwner as it is at completion time, not when it
  // was registered.
  DatabaseDataKeysCore.CONTEXT_OBJECT_SUPPLIER_KEY[psiFile] = Supplier<DasObject> {
    findHierarchical(editor.controller.modelController.actualOwner, editor.identity)
  }
}

// Data objects are skipped: the nearest non-data ancestor is returned instead
private fun findHierarchical(owner: ElementOwner?, identity: ElementIdentity<*>?): BasicElement? {
  // The recursion ends with null when the owner cannot find an identity or when getParent runs out
  // of ancestors.
  if (identity == null) return null
  return owner?.find(identity)?.let { e ->
    when (e) {
      is BasicDataObject -> findHierarchical(owner, owner.getParent(identity))
      else -> e
    }
  }
}

private fun EditorTextField.getPsiFile(): PsiFile? = (project ?: return null).let { PsiDocumentManager.getInstance(it).getPsiFile(document) }

fun createTypeEditorField(editor: DbEditor<*, *>): EditorTextField {
  // Starts with empty text, and the dialect follows the editor's dbms.
  val fragmentType = SqlPsiFacade.getInstance(editor.controller.project).createTypeElementFragment(
    DbSqlUtilCore.getSqlDialect(editor.dbms),
    null, null, "")
  return fragmentType.createFragmentEditorWithCompletion()
}

fun createExpressionEditorField(editor: DbEditor<*, *>): EditorTextField {
  val fragmentType = SqlPsiFacade.getInstance(editor.controller.project).createExpressionFragment(
    DbSqlUtilCore.getSqlDialect(editor.dbms),
    null, null, "")

  return fragmentType.createFragmentEditorWithCompletion()
}

fun createBigSqlEditorField(editor: DbEditor<*, *>): EditorTextField {
  val file = createSqlFile(editor, "")
  return DatabaseDialogsHelper.createEditorTextArea(file, false, false, false)
}


/**
 * Keeps the current document when its language is already the editor's dialect. Otherwise it
 * builds a new SQL file from the field's current text and swaps in that file's document, so the
 * typed text survives a dialect change. The !! throws if no document is found.
 */
fun updateSqlEditorField(editor: DbEditor<*, *>, field: EditorTextField) {
  val fileLanguage = field?.getPsiFile()?.language
  if (fileLanguage is SqlLanguageDialect && fileLanguage == DbSqlUtilCore.getSqlDialect(editor.dbms)) return

  field.document = PsiDocumentManager.getInstance(editor.controller.project).getDocument(
    createSqlFile(editor, field.text))!!
}

/**
 * Every file gets the fixed name "a.sql". Only the dialect and the text vary.
 */
fun createSqlFile(editor: DbEditor<*, *>, text: String): PsiFile = PsiFileFactory.getInstance(
  editor.controller.project).createFileFromText("a.sql", DbSqlUtilCore.getSqlDialect(editor.dbms), text)

private fun PsiFile.createFragmentEditorWithCompletion(): EditorTextField {
  val field = createFragmentEditor()
  ManualPopupButton.install(field, true)
  field.addSettingsProvider { TextCompletionUtil.installCompletionHint(it) }
  return field
}

private fun PsiFile.createFragmentEditor(): EditorTextField {
  val expr = DatabaseDialogsHelper.createLanguageEditorField(this)
  AutoSelectListener.install(expr)
  return expr
}

/**
 * Checks id itself first, so it returns id unchanged when id already has type clazz. A null id, or
 * a chain with no clazz element, gives null.
 */
fun <T : BasicElement> skipTo(matcher: ElementMatcher, id: ElementIdentity<*>?, clazz: Class<T>): ElementIdentity<T>? {
  var tmp = id
  while (tmp != null) {
    val res = ElementIdentity.tryCast(tmp, clazz)
    if (res != null) return res
    tmp = matcher.getParent(tmp)
  }

  return null
}

fun isAncestor(matcher: ElementMatcher, ancestorId: ElementIdentity<*>, id: ElementIdentity<*>, strict: Boolean): Boolean {
  // Equal ids count as ancestors only in the non-strict case.
  if (id == ancestorId) return !strict
  return getAncestorUnder(matcher, ancestorId, id) != null
}

/**
 * Returns the ancestor of id whose parent is underId. For a chain column, table, schema:
 * underId=schema gives table, and underId=table gives column. Reaching the root without meeting
 * underId gives null.
 */
fun getAncestorUnder(matcher: ElementMatcher, underId: ElementIdentity<*>, id: ElementIdentity<*>): ElementIdentity<*>? {
  var tmp = id
  while (true) {
    val next = matcher.getParent(tmp)
    if (next == underId) return tmp
    tmp = next ?: break
  }

  return null
}

/**
 * The reified S supplies the class, so the cast fails at once if the resolved state has another
 * type.
 */
inline fun <reified S : DbModelState> DbEditorModelController.resolveState(id: ElementIdentity<*>?, modelKey: BasicMetaId): S =
  resolveState(id, modelKey, S::class.java) as S

/**
 * Looks in the original owner rather than the actual one. It is false for a null id or a missing
 * original owner.
 */
fun DbEditorModelController.existsOriginally(id: ElementIdentity<*>?) = id != null && matcher.originalOwner?.find(id) != null

fun DbEditorController.existsOriginally(id: ElementIdentity<*>?) = modelController.existsOriginally(id)
