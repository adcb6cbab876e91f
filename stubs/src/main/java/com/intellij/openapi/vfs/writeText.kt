// Stand-in for the host platform.
@file:JvmName("VirtualFileWriteKt")

package com.intellij.openapi.vfs

/** Replaces the file's content with the text in UTF-8. */
fun VirtualFile.writeText(text: String) {
  setBinaryContent(text.toByteArray(Charsets.UTF_8))
}
