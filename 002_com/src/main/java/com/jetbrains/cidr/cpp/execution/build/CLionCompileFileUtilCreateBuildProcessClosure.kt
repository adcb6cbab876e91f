/*
 * Process listener that cleans up after a compile process, reading its command line from a shared
 * reference.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.jetbrains.cidr.lang.workspace.compiler.OCResponseFileShortener
import com.jetbrains.cidr.lang.workspace.compiler.BaseTempFilesPool
import java.util.concurrent.atomic.AtomicReference

// Deletes the response file of the command line once the build process has terminated.
class CLionCompileFileUtilCreateBuildProcessClosure internal constructor(private val cmd: AtomicReference<GeneralCommandLine?>,
                                                                         private val tempFilesPool: BaseTempFilesPool) : ProcessListener {
  /**
   * The reference is read only when the process ends, so whichever command line was stored by then
   * is the one whose response file is deleted through the given pool.
   */
  override fun processTerminated(event: ProcessEvent) {
    OCResponseFileShortener.deleteResponseFile(cmd.get(), tempFilesPool)
  }
}
