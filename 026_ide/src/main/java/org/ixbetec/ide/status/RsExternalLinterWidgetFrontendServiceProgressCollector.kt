/*
 * Stores each emitted progress flag in the service's in-progress atomic, then refreshes the
 * project's widget so it shows the new value.
 */
package org.ixbetec.ide.status

import kotlinx.coroutines.flow.FlowCollector

internal class RsExternalLinterWidgetFrontendServiceProgressCollector(
    private val service: RsExternalLinterWidgetFrontendService,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        service._inProgress.set(value)
        RsExternalLinterWidget.update(service.project)
    }
}
