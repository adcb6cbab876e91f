/*
 * Keeps every managed tab in one ordered list, whether shown or not, so that a hidden tab can come
 * back at its old place among the visible ones. Tabs must be added through addManagedTab;
 * setTabVisible and isTabVisible ignore any other tabs.
 */
package com.intellij.database.explorer.internals

import com.intellij.ui.components.JBTabbedPane
import java.awt.Component

class AdvancedTabbedPane : JBTabbedPane() {
  private data class TabEntry(val title: String, val component: Component, var visible: Boolean)

  private val entries = mutableListOf<TabEntry>()

  fun addManagedTab(title: String, component: Component, visible: Boolean = true) {
    entries += TabEntry(title, component, visible)
    if (visible) addTab(title, component)
  }

  fun setTabVisible(component: Component, visible: Boolean) {
    val entry = entries.firstOrNull { it.component === component } ?: return
    if (entry.visible == visible) return
    entry.visible = visible
    if (visible) {
      // insert after all visible tabs that precede this entry
      var pos = 0
      // Example: with entries A shown, B hidden and C the target, pos ends at 1, so C is inserted
      // right after A.
      for (e in entries) {
        if (e === entry) break
        if (e.visible) pos++
      }
      insertTab(entry.title, null, entry.component, null, pos)
    }
    else {
      val idx = indexOfComponent(entry.component)
      if (idx >= 0) removeTabAt(idx)
    }
  }

  fun isTabVisible(component: Component): Boolean =
    entries.firstOrNull { it.component === component }?.visible ?: false
}
