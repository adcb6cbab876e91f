/*
 * Suspend function object that returns true when Utils.isLatestUploaded reports the given symbol
 * file as not yet the latest uploaded one.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.jetbrains.cidr.cpp.execution.gdbserver.Utils
import kotlinx.coroutines.CoroutineScope
import java.io.File

internal class DebugTargetProfileLauncherCompanionDownloadNeededDownloadNeededClosure(private val symbolFile: File)
  : suspend (CoroutineScope) -> Boolean {

  override suspend fun invoke(scope: CoroutineScope): Boolean = !Utils.isLatestUploaded(symbolFile)
}
