/*
 * Runs listener one time, when the tab at tabIndex first becomes the selected tab.
 */
package com.intellij.database.explorer.internals

import javax.swing.JTabbedPane
import javax.swing.event.ChangeEvent
import javax.swing.event.ChangeListener

class DatabaseTreeTweakDialogOnceWhenTabActivatedClosure internal constructor(
    private val tabbedPane: JTabbedPane,
    private val tabIndex: Int,
    private val listener: () -> Unit
) : ChangeListener {
    override fun stateChanged(event: ChangeEvent) {
        if (tabbedPane.selectedIndex == tabIndex) {
            // Removing itself first means a later selection change, even one that listener makes,
            // cannot run the callback again.
            tabbedPane.removeChangeListener(this)
            listener()
        }
    }
}
