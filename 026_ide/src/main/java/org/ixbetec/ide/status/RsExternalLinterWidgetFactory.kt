package org.ixbetec.ide.status

import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.StatusBarWidget
import com.intellij.openapi.wm.StatusBarWidgetFactory
import org.ixbetec.RsBundle

/** Offers the external linter widget in projects with Cargo projects. */
class RsExternalLinterWidgetFactory : StatusBarWidgetFactory {
    override fun getId(): String = RsExternalLinterWidget.ID

    override fun getDisplayName(): String = RsBundle.message("external.linter.widget.name")

    override fun isAvailable(project: Project): Boolean = RsExternalLinterWidgetFrontendService.getInstance(project).hasCargoProjects

    override fun createWidget(project: Project): StatusBarWidget = RsExternalLinterWidget(project).also { it.refresh() }
}
