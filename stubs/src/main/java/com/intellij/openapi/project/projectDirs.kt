// Stand-in for the host platform.
@file:JvmName("ProjectUtilKt")
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

/** The project's base folder, when it has one. */
fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)
