/*
 * Menu item for one predefined color bunch. Its id is the bunch id string, and it is visible only
 * when the bunch is published.
 */
package com.intellij.database.explorer

import com.intellij.database.explorer.icons.DvNiceForderIconsProducer

import javax.swing.Icon

internal class ColorSelectionDesignedItem(val bunch: DesignedColorBunch) : ColorSelectionItem() {
  override val colorId: String get() = bunch.id.str
  override fun isVisible(isTopLevel: Boolean): Boolean = bunch.published
  override fun displayName(): String = bunch.displayName.get()
  /**
   * The comparison ignores case, so both "Red" and "red" select this item.
   */
  override fun isActual(actualColorId: String?, isTopLevel: Boolean): Boolean = actualColorId != null && actualColorId.equals(bunch.id.str, ignoreCase = true)
  override fun getIcon(actualColorId: String?): Icon = DvNiceForderIconsProducer.getCircleIcon(bunch)
}
