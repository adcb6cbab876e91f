/*
 * Common contract for color menu entries; isTopLevel lets an entry behave differently on root
 * nodes.
 */
package com.intellij.database.explorer

import javax.swing.Icon

sealed class ColorSelectionItem {
  abstract val colorId: String?
  abstract fun isVisible(isTopLevel: Boolean): Boolean
  abstract fun displayName(): String
  abstract fun isActual(actualColorId: String?, isTopLevel: Boolean): Boolean
  abstract fun getIcon(actualColorId: String?): Icon?
}
