package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.util.messages.Topic
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import java.nio.file.Path

/** What a CMake project's reloads tell the project's message bus. */
interface CMakeWorkspaceListener {
  fun reloadingStarted() {}

  fun reloadingFinished(canceled: Boolean) {}

  /** A profile's CMake run ended, with or without success. */
  fun generationCMakeExited(output: CMakeRunner.CMakeOutput) {}

  /** A build directory's generated files (cache, CMakeFiles, File API reply) were removed. */
  fun generationDirCleared(generationDir: Path) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CMakeWorkspaceListener> = Topic(CMakeWorkspaceListener::class.java)
  }
}
