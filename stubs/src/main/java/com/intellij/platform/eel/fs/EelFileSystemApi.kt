// Stand-in for the host platform: the file system of the machine a path belongs to (this machine's here, through java.nio).
package com.intellij.platform.eel.fs

import com.intellij.platform.eel.EelResult
import com.intellij.platform.eel.path.EelPath
import java.io.IOException
import java.nio.file.Files
import java.nio.file.NoSuchFileException
import java.nio.file.Path

interface EelFileSystemApi {
  sealed interface StatError {
    object DoesNotExist : StatError
    class Other(val message: String) : StatError
  }

  /** Why a folder wasn't made. */
  class CreateDirectoryError(val message: String)
}

interface EelFileSystemPosixApi : EelFileSystemApi {
  suspend fun createDirectory(path: EelPath, mode: List<Any>): EelResult<Unit, EelFileSystemApi.CreateDirectoryError> = create(path)
}

interface EelFileSystemWindowsApi : EelFileSystemApi {
  suspend fun createDirectory(path: EelPath): EelResult<Unit, EelFileSystemApi.CreateDirectoryError> = create(path)
}

private fun create(path: EelPath): EelResult<Unit, EelFileSystemApi.CreateDirectoryError> =
  try {
    Files.createDirectory(Path.of(path.toString()))
    EelResult.Ok(Unit)
  }
  catch (e: IOException) {
    EelResult.Error(EelFileSystemApi.CreateDirectoryError(if (e is NoSuchFileException) "no parent" else e.toString()))
  }

/** A stat request of the path, run by eelIt: whether the path is there, and its kind (true for a folder). */
class EelStat(private val path: EelPath) {
  suspend fun eelIt(): EelResult<Boolean, EelFileSystemApi.StatError> {
    val file = Path.of(path.toString())
    return if (Files.exists(file)) EelResult.Ok(Files.isDirectory(file)) else EelResult.Error(EelFileSystemApi.StatError.DoesNotExist)
  }
}

fun EelFileSystemApi.stat(path: EelPath): EelStat = EelStat(path)
