/*
 * Derives a full set of colors for the light and dark themes from a single hue. Each color is a
 * JBColor made from two HSL conversions that use fixed saturation and luminance pairs, one for
 * light and one for dark. An explicit file color replaces only fileColor. Equality and hashing use
 * only the hue.
 */
package com.intellij.database.explorer

import com.intellij.ui.JBColor

import java.awt.Color

class CustomColorBunch(override val id: HueColorId, fileColor: Color?) : ColorBunch() {
  val hue: Int get() = id.hue
  private val myFolderPaintColor = jbColor(hue, ourLightFolderPaintSat, ourLightFolderPaintLum, ourDarkFolderPaintSat, ourDarkFolderPaintLum)
  private val myFolderBorderColor = jbColor(hue, ourLightFolderBorderSat, ourLightFolderBorderLum, ourDarkFolderBorderSat, ourDarkFolderBorderLum)
  private val mySelectionColor = jbColor(hue, ourLightSelectionSat, ourLightSelectionLum, ourDarkSelectionSat, ourDarkSelectionLum)
  /**
   * A JBColor is kept as it is. A plain Color uses its darker() shade for the dark theme. With no
   * file color, the folder paint color is reused.
   */
  private val myFileColor = when {
    fileColor is JBColor -> fileColor
    fileColor != null -> JBColor(fileColor, fileColor.darker())
    else -> myFolderPaintColor
  }

  override val fileColor: Color get() = myFileColor
  override val backgroundColor: Color get() = myFolderPaintColor
  override val folderPaintColor: Color get() = myFolderPaintColor
  override val folderBorderColor: Color get() = myFolderBorderColor
  override val selectionActiveColor: Color get() = mySelectionColor
  override val selectionInactiveColor: Color get() = mySelectionColor

  /**
   * Here other is smart-cast, so this call goes to the typed overload below and does not recurse.
   */
  override fun equals(other: Any?) = other is CustomColorBunch && equals(other)
  fun equals(that: CustomColorBunch) = hue == that.hue
  override fun hashCode() = hue

  companion object {
    @JvmStatic
    private fun jbColor(hue: Int, satL: Int, lumL: Int, satD: Int, lumD: Int): JBColor {
      // The arguments are percentages. convertHSLtoRGB clamps them to 0..360 and 0..100 and
      // returns a packed 0xRRGGBB value, for example hue 120 with sat 80 and lum 92.
      return JBColor(convertHSLtoRGB(hue, satL, lumL), convertHSLtoRGB(hue, satD, lumD))
    }

    private const val ourLightFolderPaintSat = 80
    private const val ourLightFolderPaintLum = 92
    private const val ourLightFolderBorderSat = 60
    private const val ourLightFolderBorderLum = 60
    private const val ourLightSelectionSat = 40
    private const val ourLightSelectionLum = 85
    private const val ourDarkFolderPaintSat = 32
    private const val ourDarkFolderPaintLum = 20
    private const val ourDarkFolderBorderSat = 35
    private const val ourDarkFolderBorderLum = 50
    private const val ourDarkSelectionSat = 25
    private const val ourDarkSelectionLum = 30
  }
}
