/*
 * Builds the widget for the code-changed warning: a transparent panel holding one action button
 * with its text before the icon. A single help tooltip is installed on both button and panel.
 * update always puts the same debugger icon and localized message into the given presentation.
 */
package org.ixbetec.debugger.lang

import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Insets
import javax.swing.JPanel
import javax.swing.SwingConstants
import org.ixbetec.debugger.RsDebuggerBundle

internal class CodeChangedComponent(
    action: AnAction,
    presentation: Presentation,
    place: String,
) : JPanel(BorderLayout(0, 0)) {

    /**
     * Declared before button because button's apply block installs this tooltip, so swapping the
     * two would read it before it is set.
     */
    private val tooltip: HelpTooltip = createHelpTooltip()

    val button: ActionButtonWithText = object: ActionButtonWithText(action, presentation, place, ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE) {
        override fun getMargins(): Insets = JBUI.insets(4, 6)
        override fun iconTextSpace(): Int = JBUI.scale(4)
    }.apply {
        horizontalTextPosition = SwingConstants.LEADING
        tooltip.installOn(this)
    }

    init {
        isOpaque = false
        add(button, BorderLayout.CENTER)
        tooltip.installOn(this)
        border = JBUI.Borders.emptyLeft(JBUI.scale(2))
    }

    fun update(presentation: Presentation) {
        presentation.icon = AllIcons.Toolwindows.ToolWindowDebugger
        presentation.text = RsDebuggerBundle.message("rust.debugger.code.changed")
    }
}
