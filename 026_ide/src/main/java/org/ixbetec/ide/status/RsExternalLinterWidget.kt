package org.ixbetec.ide.status

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.CustomStatusBarWidget
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.intellij.rustrover.common.icons.RustroverCommonIcons
import com.intellij.ui.components.JBLabel
import org.ixbetec.RsBundle
import org.ixbetec.cargo.toolchain.ExternalLinter
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JPanel
import java.awt.FlowLayout

/** Shows which external linter checks the code and whether it runs now; a click opens its settings. */
class RsExternalLinterWidget(private val project: Project) : CustomStatusBarWidget {
    private val label = JBLabel(RustroverCommonIcons.ExternalLinter).apply {
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) = RsExternalLinterWidgetFrontendService.getInstance(project).openExternalLinterSettings()
        })
    }

    override fun ID(): String = ID

    private val panel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0)).apply {
        isOpaque = false
        add(label)
    }

    override fun getComponent(): JComponent = panel

    /** Shows the service's current state. */
    fun refresh() {
        val service = RsExternalLinterWidgetFrontendService.getInstance(project)
        val state = service.settingsState
        val linter = when (state.externalLinter) {
            ExternalLinter.CARGO_CHECK -> RsBundle.message("external.linter.cargo.check")
            ExternalLinter.CLIPPY -> RsBundle.message("external.linter.clippy")
        }
        label.text = if (service.inProgress) RsBundle.message("external.linter.widget.in.progress", linter) else linter
        panel.toolTipText = RsBundle.message(
            if (state.runOnTheFly) "external.linter.widget.tooltip.on.the.fly" else "external.linter.widget.tooltip.off", linter
        )
    }

    companion object {
        const val ID: String = "RsExternalLinterWidget"

        /** Refreshes the project's widget, if it is shown. */
        fun update(project: Project) {
            ApplicationManager.getApplication().invokeLater {
                if (project.isDisposed) return@invokeLater
                (StatusBarWidgetsManager.getInstance(project).widgets[ID] as? RsExternalLinterWidget)?.refresh()
            }
        }
    }
}
