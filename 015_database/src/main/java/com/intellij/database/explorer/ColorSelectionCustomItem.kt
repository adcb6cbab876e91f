/*
 * Menu item for a color the user picks. It is shown only when DatabaseExplorerFlags allows custom
 * hue colors, and it is selected when DatabaseColorManager treats the current id as custom.
 */
package com.intellij.database.explorer

import com.intellij.database.DatabaseBundle
import com.intellij.database.explorer.icons.DvNiceForderIconsProducer
import com.intellij.database.view.DatabaseColorManager
import com.intellij.icons.AllIcons

import javax.swing.Icon

internal object ColorSelectionCustomItem : ColorSelectionItem() {
  val customColorSelectionIcon: Icon = AllIcons.Ide.Pipette

  override val colorId: String? get() = null

  override fun isVisible(isTopLevel: Boolean): Boolean = DatabaseExplorerFlags.allowCustomHueColors()

  override fun displayName(): String = DatabaseBundle.message("color.name.custom")

  override fun isActual(actualColorId: String?, isTopLevel: Boolean): Boolean = actualColorId != null && DatabaseColorManager.isCustomColor(actualColorId)

  override fun getIcon(actualColorId: String?): Icon? {
    // If the current color is custom, the item shows a circle in that color; otherwise it shows
    // the pipette icon. Passing false is harmless because isActual ignores isTopLevel.
    return if (actualColorId != null && isActual(actualColorId, false)) {
      DvNiceForderIconsProducer.getCircleIcon(actualColorId)
    } else {
      customColorSelectionIcon
    }
  }
}
