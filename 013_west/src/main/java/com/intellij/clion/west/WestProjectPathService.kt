/*
 * Finds, once per project, the directory that holds the West workspace's ".west" folder, and
 * returns it as a path or as the path of ".west/config". The constructor launches a background
 * coroutine that starts the search, and a startup activity creates the service early so this
 * happens at project open. The getters suspend until a search has completed, and the mutex lets
 * only one search run at a time.
 */
package com.intellij.clion.west

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.io.NioPathUtil
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Service(Service.Level.PROJECT)
class WestProjectPathService(private val project: Project, coroutineScope: CoroutineScope) {
    /**
     * Makes concurrent callers wait for the running search instead of starting their own.
     */
    private val mutex = Mutex()
    
    @Volatile private var initialized = false
    /**
     * Null before the search completes, and also when the search returns null.
     */
    @Volatile var westConfigParentPath: String? = null
        internal set

    init {
        coroutineScope.launch {
            awaitInitialization()
        }
    }

    suspend fun getDotWestParentPath(): Path? {
        awaitInitialization()
        return westConfigParentPath?.let { NioPathUtil.toNioPathOrNull(it) }
    }

    /**
     * For example, a parent of /ws gives /ws/.west/config.
     */
    suspend fun getWestConfigPath(): Path? = getDotWestParentPath()?.resolve(".west")?.resolve("config")

    private suspend fun awaitInitialization() {
        mutex.withLock {
            // Checked inside the lock, so a caller that waited behind the first one returns
            // without searching again.
            if (initialized) return
            westConfigParentPath = project.searchForWestConfigParent()
            // Set only after the search returns, so if it throws, the next caller retries.
            initialized = true
            thisLogger().info("Computed West config parent: $westConfigParentPath")
        }
    }

    /**
     * Asking for the service constructs it, and its init block starts the search in the
     * background.
     */
    class Startup : ProjectActivity {
        override suspend fun execute(project: Project) {
            // Will be automatically initialized the first time it is requested
            getInstanceAsync(project)
        }
    }

    companion object {
        /**
         * Returns without waiting, so westConfigParentPath may still be null here.
         */
        fun getInstance(project: Project): WestProjectPathService = project.service()

        suspend fun getInstanceAsync(project: Project): WestProjectPathService =
            project.serviceAsync<WestProjectPathService>()
    }
}
