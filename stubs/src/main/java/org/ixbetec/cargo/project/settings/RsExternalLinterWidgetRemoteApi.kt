// Stand-in for the backend process: answers the external linter widget from the project folder (a Cargo.toml at its
// base means a Cargo project) and from the linter settings it keeps per project.
package org.ixbetec.cargo.project.settings

import com.intellij.host.HostProject
import com.intellij.platform.project.ProjectId
import com.intellij.platform.project.projectId
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.Serializable
import org.ixbetec.cargo.toolchain.ExternalLinter
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap

/** What the backend tells the external linter widget. */
interface RsExternalLinterWidgetRemoteApi {
    @Serializable
    data class SettingsState(val externalLinter: ExternalLinter, val runOnTheFly: Boolean)

    suspend fun hasCargoProjects(projectId: ProjectId): Flow<Boolean>

    suspend fun getSettingsState(projectId: ProjectId): Flow<SettingsState>

    suspend fun isInProgress(projectId: ProjectId): Flow<Boolean>

    suspend fun openExternalLinterSettings(projectId: ProjectId)

    companion object {
        fun getInstance(): RsExternalLinterWidgetRemoteApi = RsExternalLinterBackendStandIn
    }
}

object RsExternalLinterBackendStandIn : RsExternalLinterWidgetRemoteApi {
    private val settings = ConcurrentHashMap<ProjectId, MutableStateFlow<RsExternalLinterWidgetRemoteApi.SettingsState>>()
    private val inProgress = ConcurrentHashMap<ProjectId, MutableStateFlow<Boolean>>()

    /** The linter settings of the project, which the settings page would change. */
    fun settings(projectId: ProjectId): MutableStateFlow<RsExternalLinterWidgetRemoteApi.SettingsState> =
        settings.computeIfAbsent(projectId) { MutableStateFlow(RsExternalLinterWidgetRemoteApi.SettingsState(ExternalLinter.CARGO_CHECK, false)) }

    fun inProgress(projectId: ProjectId): MutableStateFlow<Boolean> = inProgress.computeIfAbsent(projectId) { MutableStateFlow(false) }

    private fun folder(projectId: ProjectId): Path? =
        HostProject.openProjects().firstOrNull { it.projectId() == projectId }?.basePath?.let { Path.of(it) }

    /** Looks for Cargo.toml at the project's base once a second. */
    override suspend fun hasCargoProjects(projectId: ProjectId): Flow<Boolean> = flow {
        while (true) {
            emit(folder(projectId)?.resolve("Cargo.toml")?.let { Files.isRegularFile(it) } == true)
            delay(1000)
        }
    }.distinctUntilChanged()

    override suspend fun getSettingsState(projectId: ProjectId): Flow<RsExternalLinterWidgetRemoteApi.SettingsState> = settings(projectId)

    override suspend fun isInProgress(projectId: ProjectId): Flow<Boolean> = inProgress(projectId)

    override suspend fun openExternalLinterSettings(projectId: ProjectId) {
        println("external linter settings: ${settings(projectId).value}")
    }
}
