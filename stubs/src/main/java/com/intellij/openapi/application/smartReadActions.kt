// Stand-in for the host platform: read actions that wait for the indexes (the stand-in has no dumb mode) or block.
@file:JvmName("SmartReadActionsKt")
package com.intellij.openapi.application

import com.intellij.openapi.project.Project

/** Runs the computation under the read lock once the project's indexes are ready. */
suspend fun <T> smartReadAction(project: Project, action: () -> T): T = readAction(action)

/** Runs the computation under the read lock, blocking this coroutine's thread while it waits. */
suspend fun <T> readActionBlocking(action: () -> T): T = runReadActionBlocking(action)
