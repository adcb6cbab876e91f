/*
 * Menu item for an explicit "no color", stored as the id "-" and always visible.
 */
package com.intellij.database.explorer

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.icons.DvNiceForderIconsProducer

import javax.swing.Icon

internal object ColorSelectionNoColorItem : ColorSelectionItem() {
  override val colorId: String get() = "-"
  override fun isVisible(isTopLevel: Boolean): Boolean = true
  override fun displayName(): String = DatabaseBundle.message("color.name.no")
  /**
   * At the top level a null or empty id also selects this item. ColorSelectionAutoItem claims that
   * case only below the top level, so the two items never match the same id.
   */
  override fun isActual(actualColorId: String?, isTopLevel: Boolean): Boolean = actualColorId == "-" || isTopLevel && actualColorId.isNullOrEmpty()
  override fun getIcon(actualColorId: String?): Icon = DvNiceForderIconsProducer.getNoColorCircleIcon()
}
