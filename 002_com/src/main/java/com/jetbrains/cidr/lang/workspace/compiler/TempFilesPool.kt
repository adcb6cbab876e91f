package com.jetbrains.cidr.lang.workspace.compiler

import com.jetbrains.cidr.system.HostMachine
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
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

  /** A new file of the pool in [directory] (a folder of [machine], where the tool runs) holding [text]. */
  fun writeToTempFile(machine: HostMachine, text: String, directory: Path, prefix: String, suffix: String): Path =
    Files.createTempFile(directory, prefix, suffix).also {
      Files.writeString(it, text)
      it.toFile().deleteOnExit()
      files.add(it.toFile())
    }

  fun deleteTempFile(file: File) {
    if (files.remove(file)) file.delete()
  }
}

/** The pool of the temporary files of single-file compilations. */
object TempFilesPool : BaseTempFilesPool()
