// Stand-in for the host platform: files of the environment a path belongs to (this machine's here).
package com.intellij.platform.eel.fs

import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

object EelFiles {
  @JvmStatic
  fun readString(path: Path, charset: Charset): String = Files.readString(path, charset)
}
