/*
 * Combo box of macro expansion contexts whose popup is never narrower than the shared context
 * popup width, scaled for the display.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.scale.JBUIScale
import org.ixbetec.lang.core.macros.MacroExpansionContext

class MacroTesterDialogInitComboBoxesClosure internal constructor(items: Array<MacroExpansionContext>, width: Int) :
    ComboBox<MacroExpansionContext>(items, width) {
    override fun getMinimumPopupWidth(): Int = JBUIScale.scale(CONTEXT_POPUP_WIDTH)
}
