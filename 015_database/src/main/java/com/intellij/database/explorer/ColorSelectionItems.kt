/*
 * Builds the menu order once: inherit, no color, each designed bunch, then custom.
 */
package com.intellij.database.explorer

internal object ColorSelectionItems {
  @JvmStatic
  val allSelectionItems: List<ColorSelectionItem> = buildList {
    add(ColorSelectionAutoItem)
    add(ColorSelectionNoColorItem)
    addAll(ColorBunches.designedBunches.map { ColorSelectionDesignedItem(it) })
    add(ColorSelectionCustomItem)
  }
}
