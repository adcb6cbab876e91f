/*
 * Border layout panel that may stretch to any width, but whose maximum height is capped at 200
 * scaled pixels.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension

class MacroTesterDialogMacroCasePanel internal constructor() : BorderLayoutPanel() {
    override fun getMaximumSize(): Dimension {
        return JBUI.size(Int.MAX_VALUE, JBUI.scale(200))
    }
}
