// Stand-in for the host platform.
@file:JvmName("VirtualFileNioPathKt")

package com.intellij.openapi.vfs

import java.nio.file.Path

/** The file's path on the local file system, or null for a file that has none. */
fun VirtualFile.toNioPathOrNull(): Path? = runCatching { toNioPath() }.getOrNull()
