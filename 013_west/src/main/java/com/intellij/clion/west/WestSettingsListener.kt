/*
 * Keeps the CMake profile list in step with the West profile map by name on a background
 * coroutine. One mutex makes overlapping notifications apply in turn. Removed names drop their
 * CMake profile, while new or edited ones get their toolchain and generation directory set. If any
 * profile changed, the list is saved and a forced reload is queued; listeners are told of the
 * update in every case.
 */
package com.intellij.clion.west

import com.intellij.clion.west.settings.WestProfile
import com.intellij.clion.west.settings.WestSettings
import com.intellij.openapi.project.Project
import com.intellij.util.asDisposable
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.runAfterCMakeInitialized
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class WestSettingsListener(private val project: Project, private val coroutineScope: CoroutineScope) : WestSettings.Listener {
    /**
     * Held for a whole run, so that one run's saved list cannot overwrite another's.
     */
    private val lock = Mutex()

    override fun profilesChanged(old: Map<String, WestProfile>, new: Map<String, WestProfile>) {
        coroutineScope.launch(Dispatchers.Default) {
            lock.withLock {
                val cMakeSettings = CMakeSettings.getInstanceAsync(project)
                val cMakeWorkspace = CMakeWorkspace.getInstanceAsync(project)

                val removedProfiles = old.keys - new.keys
                val currentProfiles = cMakeSettings.profiles.associateBy { it.name }.toMutableMap()

                var changed = false

                for (name in removedProfiles) {
                    // A name with no matching CMake profile leaves the list unchanged.
                    if (currentProfiles.remove(name) != null) changed = true
                }

                for ((name, new) in new) {
                    val old = old[name]

                    // Unchanged profiles are skipped, so saving the same map twice triggers no
                    // reload.
                    if (old != new) {
                        // A name with no CMake profile yet gets a new one, with the name also used
                        // as the display name.
                        val profile = currentProfiles[name] ?: CMakeSettings.Profile().withName(name).withDisplayName(name)
                        currentProfiles[name] = profile
                            .withToolchainName(new.toolchainName)
                            .withGenerationDir(File(new.buildDir))
                        changed = true

                        // A newly added name is compared against a default WestProfile, so its
                        // build directory is cleaned whenever its board, sysbuild flag or build
                        // directory differs from the default's.
                        val os = old ?: WestProfile()

                        if (os.boardName != new.boardName ||
                            isSysbuild(os.buildOptions) != isSysbuild(new.buildOptions) ||
                            os.buildDir != new.buildDir
                        ) {
                            // Remove build directory because board or sysbuild/buildDir options changed
                            cleanWestBuildDirectory(project, name)
                        }
                    }
                }

                if (changed) {
                    cMakeSettings.setProfiles(currentProfiles.values.toList(), false)
                    // The reload waits until CMake is initialised and is tied to the lifetime of
                    // the coroutine scope.
                    project.runAfterCMakeInitialized(coroutineScope.asDisposable()) {
                        cMakeWorkspace.scheduleReload(CMakeWorkspaceReloadTask.force())
                    }
                }

                project.messageBus.syncPublisher(WestProjectListener.TOPIC).westProfileUpdated()
            }
        }
    }
}
