// Stand-in for the host platform.
@file:JvmName("VirtualFileIdKt")
package com.intellij.ide.vfs

import com.intellij.openapi.vfs.VirtualFile

/** A file's id as remote calls pass it: its path. */
data class VirtualFileId(val path: String)

fun VirtualFile.rpcId(): VirtualFileId = VirtualFileId(path)
