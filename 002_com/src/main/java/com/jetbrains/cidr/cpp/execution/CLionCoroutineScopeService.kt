/*
 * A project-level service that holds a platform-provided coroutine scope and lets tests block
 * until that scope's jobs finish.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.runBlockingCancellable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.jetbrains.annotations.TestOnly

@Service(Service.Level.PROJECT)
class CLionCoroutineScopeService(val coroutineScope: CoroutineScope) {
    @TestOnly
    fun waitForAllJobsInCoroutineScope() {
        runBlockingCancellable {
            // Only current direct children are joined, and nothing is awaited if the scope has no
            // Job.
            coroutineScope.coroutineContext[Job]?.children?.forEach { it.join() }
        }
    }
}
