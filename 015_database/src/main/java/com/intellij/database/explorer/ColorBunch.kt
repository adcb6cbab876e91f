/*
 * Common shape of a color set: an id plus six colors for file, background, folder paint and
 * border, and active and inactive selection; it prints as its id.
 */
package com.intellij.database.explorer

import java.awt.Color
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Experimental
sealed class ColorBunch {
  abstract val id: ColorId
  val idStr: String get() = id.str
  abstract val fileColor: Color
  abstract val backgroundColor: Color
  abstract val folderPaintColor: Color
  abstract val folderBorderColor: Color
  abstract val selectionActiveColor: Color
  abstract val selectionInactiveColor: Color

  override fun toString(): String = id.toString()
}
