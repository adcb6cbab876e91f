package org.ixbetec.openapiext

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

/** The parent of what the Rust plugin registers on a project: disposed with the project. */
@Service(Service.Level.PROJECT)
class RsPluginDisposable : Disposable {
    override fun dispose() {}

    companion object {
        fun getInstance(project: Project): Disposable = project.service<RsPluginDisposable>()
    }
}
