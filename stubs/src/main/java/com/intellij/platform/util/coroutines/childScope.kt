// Stand-in for the host platform.
@file:JvmName("ChildScopeKt")
package com.intellij.platform.util.coroutines

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** A named scope whose job is a child of this scope's job, so it ends when this scope is cancelled. */
fun CoroutineScope.childScope(name: String, context: CoroutineContext = EmptyCoroutineContext, supervisor: Boolean = true): CoroutineScope {
  val parent = coroutineContext[Job]
  return CoroutineScope(coroutineContext + context + (if (supervisor) SupervisorJob(parent) else Job(parent)) + CoroutineName(name))
}
