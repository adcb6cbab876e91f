package com.jetbrains.cidr.lang.workspace.compiler

import java.io.File
import java.nio.file.Files
import java.util.Collections

/**
 * Temporary files a tool run needs (response files), deleted when the run no longer needs them or the program ends.
 */
abstract class BaseTempFilesPool {
  private val files = Collections.synchronizedSet(LinkedHashSet<File>())

  fun createTempFile(prefix: String, suffix: String): File =
    Files.createTempFile(prefix, suffix).toFile().also {
      it.deleteOnExit()
      files.add(it)
    }

  fun deleteTempFile(file: File) {
    if (files.remove(file)) file.delete()
  }
}

/** The pool of the temporary files of single-file compilations. */
object TempFilesPool : BaseTempFilesPool()
