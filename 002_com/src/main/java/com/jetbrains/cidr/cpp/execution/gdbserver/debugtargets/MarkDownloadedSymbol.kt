/*
 * Passes a symbol file to Utils.markDownloaded as a package-internal entry point.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.jetbrains.cidr.cpp.execution.gdbserver.Utils

import java.io.File

internal fun markDownloadedSymbol(symbolFile: File) {
  Utils.markDownloaded(symbolFile)
}
