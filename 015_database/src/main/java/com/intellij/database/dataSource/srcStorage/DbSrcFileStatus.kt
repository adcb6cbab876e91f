package com.intellij.database.dataSource.srcStorage

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vcs.FileStatus
import com.intellij.openapi.vfs.VirtualFile
import java.io.IOException

/**
 * The statuses of the source files of database objects against what the server had (the ORIG file beside them): a file with
 * no server's copy is added, one that differs from it is modified; a base file (USER_BASE) that differs from the server's
 * copy means the server changed while the file was edited: a conflict.
 */
class DbSrcFileStatus {
  /** The status of the file (a null status: not an object's source file as edited, or not changed). */
  fun getStatus(file: VirtualFile): StatusEntry {
    val type = DbSrcFileSystem.processPath(file) { _, _, _, type -> type }
    if (type != DbSrcFileSystemCore.ItemType.SRC) return StatusEntry(null, null, null)
    val fs = DbSrcFileSystem.getInstance()
    val orig = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, false)
    val base = fs.getSatelliteFile(file, DbSrcFileSystemCore.ItemType.USER_BASE, false) ?: orig
    if (orig == null) return StatusEntry(FileStatus.ADDED, null, base?.url)
    val text = getContent(file, true) ?: return StatusEntry(FileStatus.UNKNOWN, orig.url, base?.url)
    val origText = getContent(orig, false)
    val status = when {
      base != orig && getContent(base!!, false) != origText -> FileStatus.MERGED_WITH_PROPERTY_CONFLICTS
      text == origText -> null
      else -> FileStatus.MODIFIED
    }
    return StatusEntry(status, orig.url, base.url)
  }

  /** A file's status, with the URLs of the server's copy and of the base (the same as the server's when not in conflict). */
  class StatusEntry(val status: FileStatus?, val originalFileUrl: String?, val baseFileUrl: String?)

  companion object {
    /** The file's text: with an unsaved editor's text when asked; null when it can't be read. */
    @JvmStatic
    fun getContent(file: VirtualFile, unsaved: Boolean): String? {
      if (unsaved) FileDocumentManager.getInstance().getCachedDocument(file)?.let { return it.text }
      return try {
        String(file.contentsToByteArray(), file.charset)
      }
      catch (e: IOException) {
        null
      }
    }
  }
}
