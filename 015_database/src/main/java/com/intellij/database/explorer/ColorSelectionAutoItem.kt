/*
 * Menu item that inherits its color from the parent. It has no color id and is shown only below
 * the top level, where it is selected when the node has no color.
 */
package com.intellij.database.explorer

import com.intellij.database.DatabaseBundle

import javax.swing.Icon

internal object ColorSelectionAutoItem : ColorSelectionItem() {
  override val colorId: String? get() = null
  override fun isVisible(isTopLevel: Boolean): Boolean = !isTopLevel
  override fun displayName(): String = DatabaseBundle.message("color.name.inherit")
  override fun isActual(actualColorId: String?, isTopLevel: Boolean): Boolean = actualColorId.isNullOrEmpty() && !isTopLevel
  override fun getIcon(actualColorId: String?): Icon? = null
}
