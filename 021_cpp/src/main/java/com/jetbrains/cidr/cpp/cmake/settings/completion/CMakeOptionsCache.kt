/*
 * Keeps per-toolchain caches of what CMake reports for configure options, build options and its
 * variable list, keyed by toolchain name, so readers get lists without starting a process. Filling
 * happens in coroutines: once for every toolchain when the service is created, and again for each
 * changed toolchain that still exists whenever the toolchain listener fires, after cached names
 * that no longer match a toolchain are purged. update runs CMake three times through
 * fetchCMakeOutput and runCMake, storing non-empty parses and removing the entry otherwise. The
 * getters only read the maps, so until a fill finishes they return empty lists.
 */
package com.jetbrains.cidr.cpp.cmake.settings.completion

import com.intellij.execution.ExecutionException
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.cidr.cpp.cmake.settings.completion.CMakeOptionsParser.CMakeOption
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains.Toolchain
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsListener
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.APP)
class CMakeOptionsCache(private val coroutineScope: CoroutineScope) : Disposable.Default {

    /**
     * Written from launched coroutines and read by the getters at the same time, hence concurrent
     * maps; every key is a Toolchain.name.
     */
    private val configureOptionsCache = ConcurrentHashMap<String, List<CMakeOption>>()
    private val buildOptionsCache = ConcurrentHashMap<String, List<CMakeOption>>()
    private val variableListCache = ConcurrentHashMap<String, List<String>>()

    init {
        // Connecting with this as the parent disposable ties the subscription's lifetime to the
        // service.
        ApplicationManager.getApplication().messageBus.connect(this).also { bus ->
            coroutineScope.launch {
                CPPToolchains.getInstance().toolchains.forEach { toolchain ->
                    update(toolchain)
                }
            }

            bus.subscribe(CPPToolchainsListener.TOPIC, object : CPPToolchainsListener {
                override fun toolchainCMakeEnvironmentChanged(changedToolchains: Set<Toolchain>) {
                    val currentToolchains = CPPToolchains.getInstance().toolchains
                    val toolchainNames = currentToolchains.map { it.name }
                    // The union is a fresh set, so removing from the maps inside the loop does not
                    // disturb the iteration, and a name present in several maps is visited once.
                    val cachedToolchainNames = configureOptionsCache.keys + buildOptionsCache.keys + variableListCache.keys

                    // Drop cached entries of toolchains that no longer exist
                    for (cachedToolchainName in cachedToolchainNames) {
                        if (cachedToolchainName !in toolchainNames) {
                            configureOptionsCache.remove(cachedToolchainName)
                            buildOptionsCache.remove(cachedToolchainName)
                            variableListCache.remove(cachedToolchainName)
                        }
                    }

                    for (changedToolchain in changedToolchains) {
                        // Toolchains whose names were purged above are skipped; each remaining
                        // changed toolchain is refreshed in its own coroutine.
                        if (changedToolchain in currentToolchains) {
                            coroutineScope.launch {
                                update(changedToolchain)
                            }
                        }
                    }
                }
            })
        }
    }

    // Empty or failed results remove the toolchain's entry instead of caching it
    internal suspend fun update(toolchain: Toolchain) {
        // Each assignment inside let yields Unit, which is non-null, so the elvis removal runs
        // only when the fetch gave null or an empty list; e.g. if --build parses to [] the stale
        // build entry is dropped while the other two maps keep what their own runs produced, since
        // a failed run becomes null rather than aborting update.
        fetchCMakeOutput(toolchain, "--help", CMakeOptionsParser::parseOptions)
            ?.takeIf { it.isNotEmpty() }?.let {
            configureOptionsCache[toolchain.name] = it
        } ?: configureOptionsCache.remove(toolchain.name)

        fetchCMakeOutput(toolchain, "--build", CMakeOptionsParser::parseOptions)
            ?.takeIf { it.isNotEmpty() }?.let {
            buildOptionsCache[toolchain.name] = it
        } ?: buildOptionsCache.remove(toolchain.name)

        fetchCMakeOutput(toolchain, "--help-variable-list", CMakeOptionsParser::parseVariableList)
            ?.takeIf { it.isNotEmpty() }?.let {
            variableListCache[toolchain.name] = it
        } ?: variableListCache.remove(toolchain.name)
    }

    fun getHelpOptions(toolchainName: String?, filter: (CMakeOption) -> Boolean = { true }): List<CMakeOption> {
        // The name is resolved through CPPToolchains and the map is read by the resolved
        // toolchain's name; a null resolution gives an empty list, and the filter is applied on
        // every call to the stored list.
        val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(toolchainName) ?: return emptyList()
        return configureOptionsCache[toolchain.name]?.filter(filter) ?: emptyList()
    }

    fun getBuildOptions(toolchainName: String?, filter: (CMakeOption) -> Boolean = { true }): List<CMakeOption> {
        val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(toolchainName) ?: return emptyList()
        return buildOptionsCache[toolchain.name]?.filter(filter) ?: emptyList()
    }

    fun getVariableList(toolchainName: String?): List<String> {
        val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(toolchainName) ?: return emptyList()
        // No filter here; the cached list is returned as stored.
        return variableListCache[toolchain.name] ?: emptyList()
    }

    // Runs cmake with the given parameter on the IO dispatcher; returns null if cmake could not be run
    @Suppress("SameParameterValue")
    private suspend fun <T> fetchCMakeOutput(toolchain: Toolchain, parameter: String, parseFunction: suspend (String) -> List<T>): List<T>? {
        // Only ExecutionException is turned into null; any other exception, including coroutine
        // cancellation, propagates out of update.
        return try {
            withContext(Dispatchers.IO) {
                runCMake(toolchain, parameter, parseFunction)
            }
        } catch (e: ExecutionException) {
            LOG.warn("Failed to run cmake $parameter for toolchain ${toolchain.name}", e)
            null
        }
    }

    // Runs the toolchain's CMake with the parameter and parses its output; null without a CMake
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> CoroutineScope.runCMake(toolchain: Toolchain, parameter: String, parseFunction: suspend (String) -> List<T>): List<T>? =
        CMakeOptionsCacheRunCMakeClosure(toolchain, parameter, parseFunction).invoke(this) as List<T>?

    companion object {
        internal const val TIMEOUT_MS = 10000
        private val LOG = Logger.getInstance(CMakeOptionsCache::class.java)

        private val CONFIGURE_EXCLUDE_OPTIONS = setOf(
            "-h", "-H", "-help", "-usage", "-version", "--version", "--check-system-vars",
            "--system-information", "--find-package",
            "-P", "-N", "--open",
            "--install",
            "--build",
            "-L", "-LR",
            "-E",
            "--workflow",
            "--list-presets",
            "--install-prefix",
            "--print-config-dir",
        )
        // Rejects any name starting with --help, such as --help-full, and exact matches from the
        // set, such as -help, which the prefix check misses; a name like -G passes both checks.
        val CONFIGURE_OPTIONS_FILTER: (CMakeOption) -> Boolean = filter@{ option ->
            if (option.name.startsWith("--help")) {
                return@filter false
            }
            if (option.name in CONFIGURE_EXCLUDE_OPTIONS) {
                return@filter false
            }
            true
        }

        private val BUILD_EXCLUDE_OPTIONS = setOf(
            "--list-presets",
        )
        // Keeps every option except an exact --list-presets.
        val BUILD_OPTIONS_FILTER: (CMakeOption) -> Boolean = filter@{ option ->
            if (option.name in BUILD_EXCLUDE_OPTIONS) {
                return@filter false
            }
            true
        }

        @JvmStatic
        fun getInstance(): CMakeOptionsCache {
            // Returns the application-level instance registered through @Service.
            return service<CMakeOptionsCache>()
        }
    }
}
