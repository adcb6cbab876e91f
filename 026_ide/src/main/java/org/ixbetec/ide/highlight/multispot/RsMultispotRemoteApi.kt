package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.impl.EditorId
import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable

/** What the backend tells the frontend about the problem groups of an editor's highlights. */
interface RsMultispotRemoteApi {
    @Serializable
    sealed class Event {
        /** Every group the editor has now; earlier ones are gone. */
        @Serializable
        class FullReset(val models: List<RsMultispotDataModel>) : Event()

        @Serializable
        class Addition(val model: RsMultispotDataModel) : Event()

        @Serializable
        class Removal(val rangeMarkerId: Long) : Event()
    }

    /** A full reset with the current groups, then each change. */
    suspend fun getMultispotDataFlow(projectId: ProjectId, editorId: EditorId): Flow<Event>

    companion object {
        fun getInstance(): RsMultispotRemoteApi = RsMultispotBackendStandIn
    }
}
