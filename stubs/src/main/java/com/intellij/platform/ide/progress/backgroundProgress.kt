// Stand-in for the host platform: a coroutine with a background progress (the stand-in's progress is the task itself, on a
// background dispatcher).
@file:JvmName("BackgroundProgressKt")
package com.intellij.platform.ide.progress

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> withBackgroundProgress(project: Project, title: String, action: suspend CoroutineScope.() -> T): T =
  withContext(Dispatchers.Default, action)

suspend fun <T> withBackgroundProgress(project: Project, title: String, cancellable: Boolean, action: suspend CoroutineScope.() -> T): T =
  withContext(Dispatchers.Default, action)
