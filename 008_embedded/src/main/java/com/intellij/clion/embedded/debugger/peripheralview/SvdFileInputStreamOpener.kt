/*
 * Wraps a VirtualFile as a suspend function that ignores its coroutine scope and returns the
 * file's input stream.
 */
package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.openapi.vfs.VirtualFile

import java.io.InputStream

import kotlinx.coroutines.CoroutineScope

internal class SvdFileInputStreamOpener(private val file: VirtualFile) : suspend (CoroutineScope) -> InputStream {
  override suspend fun invoke(scope: CoroutineScope): InputStream = file.inputStream
}
