/*
 * Writes generated DDL text into files and reconciles those files with the file list of a SQL data
 * source. A Session, created off the dispatch thread, records every file written through add. Then
 * complete saves documents, compares the recorded files with the data source's files, and passes
 * both differences to addFiles and removeFiles. Those open methods queue dialogs on the UI thread
 * that offer to register new files or the output folder, or to delete stale files. Calls to add
 * must come before complete, because only files recorded by add count as regenerated.
 */
package com.intellij.database.actions

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.openapi.util.Couple
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.sql.database.SqlDataSource
import org.jetbrains.annotations.Nls
import java.io.File
import java.nio.file.Path

open class DumpToDdlDataSourceFileManager(val project: Project) {
  inner class Session(private val sqlDs: SqlDataSource) {
    /**
     * A LinkedHashSet keeps write order and holds a path written twice only once; complete returns
     * this set.
     */
    private val generated = LinkedHashSet<VirtualFile>()

    fun add(file: Path, text: String) {
      // runAndWait blocks the background caller until the write is done, so generated is filled
      // before add returns.
      WriteAction.runAndWait<Throwable> {
        val vfile = findOrCreateFile(file)
        if (vfile == null) {
          log.error("Unable to create: $file")
          // Returning from the lambda skips only this file; nothing is thrown, so the session goes
          // on with later files.
          return@runAndWait
        }

        // If the file has a document, the text is set through it and reaches disk when complete
        // saves all documents; without a document the text is written to the file directly.
        FileDocumentManager.getInstance().getDocument(vfile)
          ?.setText(text)
        ?: run {
          VfsUtil.saveText(vfile, text)
        }

        generated.add(vfile)
      }
    }

    fun complete(dropExtraFile: Boolean): Set<VirtualFile> {
      WriteAction.runAndWait<Throwable> {
        // Saving documents first makes the disk match the text set in add before the data source's
        // files are compared.
        FileDocumentManager.getInstance().saveAllDocuments()
      }

      val allFiles = collectAllFiles(sqlDs)
      val deltas = computeFileListChanges(generated, allFiles)

      if (!deltas.first.isEmpty()) {
        addFiles(sqlDs, deltas.first)
      }

      // New files are offered whenever there are any, but stale files are offered for deletion
      // only when the caller asks for it.
      if (!deltas.second.isEmpty() && dropExtraFile) {
        removeFiles(sqlDs, deltas.second)
      }

      return generated
    }

    private fun findOrCreateFile(file: Path): VirtualFile? {
      // For a missing file, the parent directory is created first and the file is made in it with
      // the manager as requestor; if no directory results, null reaches add's error branch.
      return VfsUtil.findFile(file, true)
             ?: VfsUtil.createDirectoryIfMissing(file.parent.toString())
               ?.createChildData(this@DumpToDdlDataSourceFileManager, file.fileName.toString())
    }

    // first: generated files lying outside the data source; second: data source files that were not regenerated
    private fun computeFileListChanges(generated: Set<VirtualFile>, allFiles: Set<VirtualFile>): Couple<List<VirtualFile>> {
      val extra = mutableListOf<VirtualFile>()
      val deleted = mutableListOf<VirtualFile>()
      for (file in allFiles) {
        // Directories are skipped because a listed folder is never one of the written files.
        if (!file.isDirectory && file !in generated) {
          deleted.add(file)
        }
      }

      for (file in generated) {
        // Walks from the file up through its parents: /out/a.sql counts as inside when allFiles
        // holds /out, so listing a folder covers everything beneath it.
        val inDs = generateSequence(file) { it.parent }
          .any { it in allFiles }

        if (!inDs) {
          extra.add(file)
        }
      }

      return Couple.of(extra, deleted)
    }
  }

  fun createSession(sqlDs: SqlDataSource): Session {
    // Session methods block in runAndWait, so creation is refused on the dispatch thread.
    ApplicationManager.getApplication().assertIsNonDispatchThread()
    return Session(sqlDs)
  }

  private fun collectAllFiles(sqlDs: SqlDataSource): Set<VirtualFile> {
    val all = LinkedHashSet<VirtualFile>()
    sqlDs.processFiles { all.add(it) }
    return all
  }

  open fun addFiles(sqlDs: SqlDataSource, files: List<VirtualFile>) {
    // Dialogs need the UI thread, so the suggestion is queued instead of shown from the background
    // session.
    ApplicationManager.getApplication().invokeLater { suggestAddingPaths(project, sqlDs, files) }
  }

  open fun removeFiles(sqlDs: SqlDataSource, files: List<VirtualFile>) {
    ApplicationManager.getApplication().invokeLater { suggestDeletingFiles(project, sqlDs, files) }
  }

  private fun suggestAddingPaths(project: Project, sqlDs: SqlDataSource, extra: List<VirtualFile>) {
    val output = sqlDs.outputPath?.let { LocalFileSystem.getInstance().refreshAndFindFileByPath(it) }
    val res = MessagesService.getInstance().showMoreInfoMessageDialog(
      project,
      DatabaseBundle.message("dialog.message.add.new.files.to.sql.data.source"),
      DatabaseBundle.message("dialog.title.new.files.produced"),
      fileListMsg(extra, output, Int.MAX_VALUE),
      arrayOf(Messages.getYesButton(), DatabaseBundle.message("add.output.folder"), Messages.getNoButton()),
      0, -1,
      null
    )

    // Button index 0 adds each file URL and 1 adds only the output folder URL, or nothing when no
    // output path resolves; 2 or -1 leaves the URLs unchanged.
    when (res) {
      0 -> sqlDs.urls = sqlDs.urls + extra.map { it.url }
      1 -> sqlDs.urls = sqlDs.urls + (output ?: return).url
    }
  }

  private fun suggestDeletingFiles(project: Project, sqlDs: SqlDataSource, extra: List<VirtualFile>) {
    val output = sqlDs.outputPath?.let { LocalFileSystem.getInstance().refreshAndFindFileByPath(it) }
    val res = MessagesService.getInstance().showMoreInfoMessageDialog(
      project,
      DatabaseBundle.message("dialog.message.existing.files.haven.t.been.mentioned.during.code.generation.delete.them", ""),
      DatabaseBundle.message("dialog.title.outdated.files"),
      fileListMsg(extra, output, Int.MAX_VALUE),
      arrayOf(Messages.getYesButton(), Messages.getNoButton()),
      0, -1,
      null
    )

    if (res == 0) {
      // The URLs are dropped from the data source before the files themselves are deleted, with
      // the data source as requestor.
      sqlDs.urls = sqlDs.urls - extra.map { it.url }
      WriteAction.run<Throwable> {
        for (file in extra) {
          file.delete(sqlDs)
        }
      }
    }
  }

  @Nls
  private fun fileListMsg(extra: List<VirtualFile>, output: VirtualFile?, limit: Int = 3): String {
    val files = extra
      .asSequence()
      .take(limit)
      .map { relativeOrPath(output, it) }
      .filter { it.isNotEmpty() }
      .joinToString("\n")

    // The count uses extra.size, so with limit 3 and five files, three paths appear plus a line
    // for 2 more; both callers pass Int.MAX_VALUE, which lists every file.
    val more = if (extra.size <= limit) "" else "\n" + DatabaseBundle.message("and.0.files.more", extra.size - limit)
    return files + more
  }

  private fun relativeOrPath(output: VirtualFile?, file: VirtualFile): String {
    if (output != null) {
      // Files under the output folder are shown relative to it; any other file falls back to its
      // full path.
      val relPath = VfsUtil.findRelativePath(output, file, File.separatorChar)
      if (relPath != null) return relPath
    }
    return file.path
  }

  companion object {
    private val log = Logger.getInstance(DumpToDdlDataSourceFileManager::class.java)
  }
}
