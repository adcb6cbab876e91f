/*
 * Connects CMake workspace reloads to the IDE's external-system auto-import tracker, so reload
 * state appears in the floating toolbar when the advanced setting is on. initialize registers and
 * activates one adaptor per workspace. subscribe forwards the workspace's reload start and finish
 * events to the tracker. reloadProject turns explicit tracker requests into forced workspace
 * reloads. notify builds a fresh adaptor and marks the tracker dirty, relying on an adaptor built
 * from the same workspace path yielding an equal projectId.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectAware
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectId
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectListener
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectReloadContext
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemProjectTracker
import com.intellij.openapi.externalSystem.autoimport.ExternalSystemRefreshStatus
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.options.advanced.AdvancedSettingsImpl
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.CMakeBundle
import kotlin.jvm.JvmField
import org.jetbrains.annotations.TestOnly

@JvmField
val CMAKE_ID = ProjectSystemId("CMake", CMakeBundle.message("cmake"))
private const val ADVANCED_SETTINGS_ID = "cmake.floating.toolbar.reload.notification"

/**
 * Adaptor to make CMake project support auto import with floating toolbar notifications.
 * It is used instead of editor notifications when the corresponding advanced setting is enabled.
 */
class CMakeProjectsAware(
    private val workspace: CMakeWorkspace)
    : ExternalSystemProjectAware {

    /**
     * The id is derived only from the system id and the workspace path. Any adaptor for the same
     * workspace therefore addresses the same tracker entry.
     */
    override val projectId = ExternalSystemProjectId(CMAKE_ID, workspace.projectPath.toString())
    /**
     * With no settings files, the tracker watches no files itself. In this code the project
     * becomes dirty only through notify.
     */
    override val settingsFiles: Set<String> = emptySet()

    override fun subscribe(listener: ExternalSystemProjectListener, parentDisposable: Disposable) {
        workspace.project.messageBus.connect(parentDisposable).subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
            override fun reloadingStarted() {
                listener.onProjectReloadStart()
            }

            override fun reloadingFinished(canceled: Boolean) {
                // A reload that finishes without being canceled is always reported as SUCCESS.
                listener.onProjectReloadFinish(if (canceled) ExternalSystemRefreshStatus.CANCEL else ExternalSystemRefreshStatus.SUCCESS)
            }
        })
    }

    override fun reloadProject(context: ExternalSystemProjectReloadContext) {
        // Non-explicit requests from the tracker are ignored, as are requests made before the
        // workspace is initialized. In those cases nothing is scheduled.
        if (workspace.isInitialized && context.isExplicitReload) {
            workspace.scheduleReload(CMakeWorkspaceReloadTask.force().withExplicit(true))
        }
    }

    companion object {
        @JvmStatic
        fun isEnabled(): Boolean = AdvancedSettings.getBoolean(ADVANCED_SETTINGS_ID)

        @JvmStatic
        @TestOnly
        fun setDisabled(disposable: Disposable) {
            (AdvancedSettings.getInstance() as AdvancedSettingsImpl).setSetting(ADVANCED_SETTINGS_ID, false, disposable)
        }

        @JvmStatic
        fun initialize(workspace: CMakeWorkspace, parentDisposable: Disposable) {
            // When the setting is off, nothing is registered and the tracker never hears about
            // this workspace.
            if (!isEnabled()) return
            val projectAware = CMakeProjectsAware(workspace)
            ExternalSystemProjectTracker.getInstance(workspace.project).let {
                it.register(projectAware, parentDisposable)
                // Activation comes after registration, because the tracker must already know the
                // projectId it activates.
                it.activate(projectAware.projectId)
            }
        }

        @JvmStatic
        fun notify(project: Project) {
            // The block runs later on the UI thread and only if its runtime checks pass, so
            // calling notify never reloads anything directly.
            runTask(project) { workspace ->
                val pa = CMakeProjectsAware(workspace)
                ExternalSystemProjectTracker.getInstance(workspace.project).let {
                    it.markDirty(pa.projectId)
                    // Marking dirty alone only records the state; scheduleChangeProcessing makes
                    // the tracker act on it and update the toolbar.
                    it.scheduleChangeProcessing()
                }
            }
        }

        private fun runTask(
            project: Project,
            block: (CMakeWorkspace) -> Unit) {
            // The task is dropped if the project is disposed before it runs.
            ApplicationManager.getApplication().invokeLater(
                {
                    // The setting is checked again at run time because it may have changed since
                    // the task was queued.
                    if (!isEnabled()) return@invokeLater
                    val workspace = CMakeWorkspace.getInstance(project)
                    if (!workspace.isInitialized) return@invokeLater

                    block(workspace)
                },
                project.disposed
            )
        }
    }
}
