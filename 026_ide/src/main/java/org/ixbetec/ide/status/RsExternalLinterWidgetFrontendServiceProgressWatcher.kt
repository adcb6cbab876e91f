package org.ixbetec.ide.status

import com.intellij.platform.project.projectId
import kotlinx.coroutines.CoroutineScope
import org.ixbetec.cargo.project.settings.RsExternalLinterWidgetRemoteApi

/** Collects whether the external linter runs, from the backend, into the service. */
internal class RsExternalLinterWidgetFrontendServiceProgressWatcher(
    private val service: RsExternalLinterWidgetFrontendService,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        RsExternalLinterWidgetRemoteApi.getInstance().isInProgress(service.project.projectId())
            .collect(RsExternalLinterWidgetFrontendServiceProgressCollector(service))
    }
}
