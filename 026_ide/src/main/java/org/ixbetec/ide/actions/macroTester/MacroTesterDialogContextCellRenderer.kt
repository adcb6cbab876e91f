/*
 * Renders each macro expansion context in a list as its display name, followed by its description
 * text in grey italics when it has one.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.scale.JBUIScale
import org.ixbetec.lang.core.macros.MacroExpansionContext
import javax.swing.JList

class MacroTesterDialogContextCellRenderer internal constructor() : ColoredListCellRenderer<MacroExpansionContext>() {
    override fun customizeCellRenderer(
        list: JList<out MacroExpansionContext>,
        value: MacroExpansionContext?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean,
    ) {
        // A null value renders as an empty name, so an empty cell still draws.
        append(value?.displayName() ?: "")
        val text = value?.descriptionText()
        // Description is shown only in the popup list, not in the collapsed combo box
        if (text != null && index != -1) {
            // The width passed is the scaled shared popup width less the renderer's left and right
            // insets, so the description stays within the popup.
            append(
                text,
                SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES,
                JBUIScale.scale(CONTEXT_POPUP_WIDTH) - ipad.let { it.left + it.right },
                4
            )
        }
    }
}
