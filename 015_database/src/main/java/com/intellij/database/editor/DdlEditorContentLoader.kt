/*
 * Loads a database element's DDL text into a code file in three asynchronous stages. First it
 * waits until the project's data source storage is initialized. Then it builds the definition text
 * on a pooled thread, and last it applies the text to the document inside a write command posted
 * with invokeLater. run marks the file busy and shows a progress indicator until the whole chain
 * settles. Each stage checks for cancellation first, meaning the project is disposed or the file
 * is invalid, and returns a cancelled promise if so. The test setters swap out individual stages.
 */
package com.intellij.database.editor

import com.intellij.codeInsight.CodeInsightSettings
import com.intellij.database.DatabaseDataKeysCore
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.introspection.DBIntrospectorFactory
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DatabaseDefinitionHelper
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.undo.DocumentReferenceManager
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.util.ExceptionUtil
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.cancelledPromise
import org.jetbrains.concurrency.resolvedPromise
import java.util.function.Supplier

/**
 * When keepUserModifications is true, text the user has edited is left in place unless the freshly
 * built text equals it.
 */
internal class DdlEditorContentLoader(
  private val project: Project,
  private val codeFile: DdlCodeFileIface,
  private val keepUserModifications: Boolean,
  private val log: Logger,
) {
  /**
   * The stage replacements only take effect if set before run, since run reads fnStart and the
   * later stages read fnLoad and fnFinish when they execute.
   */
  @TestOnly
  fun setStartFn(fn: () -> Promise<Void?>) {
    this.fnStart = fn
  }
  @TestOnly
  fun setLoadFn(fn: () -> Unit) {
    this.fnLoad = fn
  }
  @TestOnly
  fun setFinishFn(fn: () -> Unit) {
    this.fnFinish = fn
  }

  /**
   * The default start stage defers onStorageReady until the storage calls back through
   * doWhenInitialized.
   */
  private var fnStart: () -> Promise<Void?> = {
    val supplier = Supplier { this.onStorageReady() }
    val storage = DataSourceStorage.getProjectStorage(project)
    AsyncUtil.runAsync(supplier) { r -> storage.doWhenInitialized(r) }
  }

  private var fnLoad: () -> Unit = this::loadContent

  private var fnFinish: () -> Unit = this::doFinish

  private fun maybeCancel() = project.isDisposed || !codeFile.isValid

  fun run(): Promise<Void?> {
    codeFile.isBusy = true
    codeFile.setVisualProgress(true)
    // onProcessed fires whether the chain resolves, fails or is cancelled, so the busy flag and
    // the progress indicator get reset in each of these cases.
    return fnStart().onProcessed {
      codeFile.isBusy = false
      codeFile.setVisualProgress(false)
    }
  }

  fun onStorageReady(): Promise<Void?> {
    if (maybeCancel()) return cancelledPromise()

    val r = Supplier { loadContentPromise() }
    // Loading runs on a pooled thread, and the finish stage is chained only after it resolves.
    return AsyncUtil.runAsync(r, ApplicationManager.getApplication()::executeOnPooledThread)
      .thenAsync { finishPromise() }
  }

  private fun loadContentPromise(): Promise<Void?> {
    if (maybeCancel()) return cancelledPromise()
    fnLoad.invoke()
    return resolvedPromise()
  }

  /**
   * The finally block writes whatever is in buff. For example, a null dbElement returns early with
   * "-- invalid target" and objectHash still 0, and that text is still stored.
   */
  internal fun loadContent() {
    val buff = StringBuilder()
    var objectHash = 0
    try {
      val target = codeFile.dbElement ?: run {
        buff.append("-- invalid target")
        return
      }
      objectHash = DatabaseEditorHelper.computeObjectHashCode(target)
      val requireGeneratedDdl = DbImplUtilCore.getDbms(target).let { dbms ->
        !DBIntrospectorFactory.hasNativeIntrospector(dbms) && DatabaseDefinitionHelper.isRawDefinitionAvailable(target)
      }
      if (requireGeneratedDdl) {
        DatabaseEditorHelper.loadOrGenerateDefinition(target, buff)
      }
      else {
        buff.append("-- auto-generated definition\n")
        DatabaseDefinitionHelper.generateDefinition(target, buff)
      }
      // A definition that produced no text is replaced by a comment line, so the file is never set
      // to an empty string from a successful load.
      if (buff.isEmpty()) buff.append("-- definition is not available or empty")
    }
    catch (ex: Exception) {
      // Each stack trace line is prefixed with "-- ", so the error shows up as SQL comments.
      // Trailing empty lines from the split are dropped so they do not become bare "-- " lines.
      ExceptionUtil.getUserStackTrace(ex, log).split("\n".toRegex()).dropLastWhile { it.isEmpty() }
        .forEach { buff.append("-- ").append(it).append("\n") }
    }
    finally {
      val text = StringUtil.convertLineSeparators(buff.toString())
      // Equal text is also written, which refreshes the stored object hash without losing edits.
      if (!codeFile.isModifiedByUser || !keepUserModifications || text == codeFile.getContent()) {
        codeFile.setContent(text, objectHash)
      }
    }
  }

  private fun finishPromise(): Promise<Void?> {
    if (maybeCancel()) return cancelledPromise()

    val r = Supplier {
      fnFinish()
      resolvedPromise<Void?>()
    }
    return AsyncUtil.runAsync(r, ApplicationManager.getApplication()::invokeLater)
  }

  internal fun doFinish() {
    // Without a document there is nothing to refresh, so the method returns silently.
    val document = codeFile.document ?: return
    WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
      val oldWritable = codeFile.isWritable
      try {
        // Writability is forced on for the edit, and the finally block restores both the file flag
        // and the document's read-only state to their earlier values.
        codeFile.setWritableInner(true)
        document.setReadOnly(false)
        if (document.textLength == 0) { // an empty document is registered as a non-undoable change
          UndoManager.getInstance(project).nonundoableActionPerformed(DocumentReferenceManager.getInstance().create(document), false)
        }

        val psiFile = PsiDocumentManager.getInstance(project).getPsiFile(document)

        val target = codeFile.dbElement
        val spo = target?.let { DbImplUtilCore.getSearchPathObject(it) }
        // With no target, searchPathOf receives null.
        DatabaseDataKeysCore.SEARCH_PATH_KEY.set(psiFile, ObjectPaths.searchPathOf(spo))

        // The content set by loadContent reaches the document through this reload. The commit that
        // follows keeps the PSI in step before any reformat.
        FileDocumentManager.getInstance().reloadFromDisk(document, project)
        val reformat = CodeInsightSettings.getInstance().REFORMAT_ON_PASTE == 4
        PsiDocumentManager.getInstance(project).commitDocument(document)
        if (psiFile != null && reformat) {
          CodeStyleManager.getInstance(project).reformat(psiFile)
        }
      }
      finally {
        codeFile.setWritableInner(oldWritable)
        document.setReadOnly(!oldWritable)
      }
    }
  }

}
