package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.scale.JBUIScale
import org.ixbetec.lang.core.psi.RsMacroCase
import javax.swing.JList

private const val SELECTOR_COMBOBOX_WIDTH = 150

/**
 * Creates a ComboBox that displays all cases of a macro.
 *
 * This component allows users to select between:
 * - Automatic case selection (default)
 * - Specific macro cases by index
 *
 * @param macroCases list of macro cases to display in the dropdown
 * @param initialCase the initially selected macro case, or null for automatic selection
 */
class MacroCaseSelector(
    macroCases: List<RsMacroCase>,
    initialCase: RsMacroCase?
) {
    val comboBox: ComboBox<MacroCaseItem>
    private var updatingCases = false

    init {
        // Auto is always item 0, so a case's combo index is its list index plus one.
        val items = mutableListOf<MacroCaseItem>(MacroCaseItem.Auto)
        macroCases.forEachIndexed { index, rmc ->
            items.add(MacroCaseItem.Case(rmc, index))
        }

        // Width is scaled for the screen's UI scale factor.
        comboBox = ComboBox(items.toTypedArray(), JBUIScale.scale(SELECTOR_COMBOBOX_WIDTH))

        comboBox.renderer = object : ColoredListCellRenderer<MacroCaseItem>() {
            override fun customizeCellRenderer(
                list: JList<out MacroCaseItem>,
                value: MacroCaseItem?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean
            ) {
                // A null value renders as an empty row instead of failing.
                val displayText = value?.displayText ?: ""

                append(displayText, SimpleTextAttributes.REGULAR_ATTRIBUTES)
            }
        }

        // Set initial selection
        if (initialCase != null) {
            // Lookup uses equals on RsMacroCase; a case not in the list falls back to Auto.
            val index = macroCases.indexOf(initialCase)
            if (index >= 0) {
                // +1 to account for the automatic selection item
                comboBox.selectedIndex = index + 1
            } else {
                comboBox.selectedIndex = 0
            }
        } else {
            comboBox.selectedIndex = 0
        }
    }

    /**
     * Gets the currently selected macro case.
     *
     * @return the selected macro case or null if automatic selection is chosen or no valid selection
     */
    fun getSelectedCase(): RsMacroCase? {
        // A selected item that is not a MacroCaseItem is treated like no selection and yields
        // null.
        return when (val item = comboBox.selectedItem as? MacroCaseItem) {
            is MacroCaseItem.Auto -> null
            is MacroCaseItem.Case -> item.macroCase
            null -> null
        }
    }

    /**
     * Adds a listener that will be called when the selection changes.
     *
     * @param listener callback function that receives the selected macro case (or null for automatic selection)
     */
    fun addSelectionListener(listener: (RsMacroCase?) -> Unit) {
        comboBox.addActionListener {
            // Skips notifications fired by updateCases; only user-driven changes reach the
            // listener.
            if (!updatingCases) {
                listener(getSelectedCase())
            }
        }
    }

    /**
     * Updates the available cases in the selector.
     *
     * @param newCases the new list of macro cases
     * @param selectedCase optional case to select after update
     */
    fun updateCases(newCases: List<RsMacroCase>, selectedCase: RsMacroCase?) {
        // Suppresses selection listeners while items are removed and re-added, so rebuilding never
        // reports transient selections.
        updatingCases = true
        try {
            comboBox.removeAllItems()

            comboBox.addItem(MacroCaseItem.Auto)
            newCases.forEachIndexed { index, rmc ->
                comboBox.addItem(MacroCaseItem.Case(rmc, index))
            }

            // Preserve the selection if possible
            if (selectedCase != null) {
                // +1 to account for the automatic selection item
                val index = newCases.indexOf(selectedCase)
                // A case absent from the new list selects Auto rather than keeping a stale index.
                comboBox.selectedIndex = if (index >= 0) index + 1 else 0
            } else {
                // Default to automatic selection
                comboBox.selectedIndex = 0
            }
        } finally {
            // Reset in finally so a failure during rebuild cannot leave listeners muted for good.
            updatingCases = false
        }
    }
}
