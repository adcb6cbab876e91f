/*
 * Creates a directory and any missing parents through the Eel file system API, callable from
 * blocking code. mkdirs runs the suspend helpers inside a cancellable blocking call and walks up
 * the path only when a direct create fails.
 */
@file:JvmName("EelFsUtilKt")

package com.intellij.database.cli

import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.fs.EelFileSystemApi
import com.intellij.platform.eel.fs.EelFileSystemPosixApi
import com.intellij.platform.eel.fs.EelFileSystemWindowsApi
import com.intellij.platform.eel.fs.stat
import com.intellij.platform.eel.getOrNull
import com.intellij.platform.eel.path.EelPath

private suspend fun exists(path: EelPath, fs: EelFileSystemApi): Boolean {
  // Only a DoesNotExist stat error counts as absent; a successful stat or any other error counts
  // as existing.
  return (fs.stat(path).eelIt() as? EelResult.Error)?.error !is EelFileSystemApi.StatError.DoesNotExist
}

private suspend fun mkdir(path: EelPath, fs: EelFileSystemApi): Boolean {
  val res = when (fs) {
    is EelFileSystemPosixApi -> fs.createDirectory(path, mode = emptyList())
    is EelFileSystemWindowsApi -> fs.createDirectory(path)
    else -> null
  }
  // A file system that is neither POSIX nor Windows yields null and therefore false.
  return res?.getOrNull() != null
}

fun mkdirs(path: EelPath, fs: EelFileSystemApi): Boolean = runBlockingMaybeCancellable {
  if (exists(path, fs)) {
    // A path that already exists yields false, not true.
    return@runBlockingMaybeCancellable false
  }

  if (mkdir(path, fs)) {
    return@runBlockingMaybeCancellable true
  }

  val parent = path.parent ?: return@runBlockingMaybeCancellable false

  // mkdirs returns false for a parent that already exists, so the exists check lets that case go
  // on. For example, for /a/b/c with only /a present, creating c fails, mkdirs(/a/b) creates b,
  // and the retry then creates c.
  if (!mkdirs(parent, fs) && !exists(parent, fs)) {
    return@runBlockingMaybeCancellable false
  }

  return@runBlockingMaybeCancellable mkdir(path, fs)
}
