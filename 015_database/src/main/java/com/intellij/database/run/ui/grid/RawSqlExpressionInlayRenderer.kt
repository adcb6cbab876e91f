/*
 * Draws the database FX icon as an editor inlay. The width reserves the icon width plus equal
 * padding on both sides, and paint places the icon after the left padding, centred vertically in
 * the given region.
 */
package com.intellij.database.run.ui.grid

import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.util.ui.JBUI

import icons.DatabaseIcons

import java.awt.Graphics
import java.awt.Rectangle

class RawSqlExpressionInlayRenderer : EditorCustomElementRenderer {
  override fun calcWidthInPixels(inlay: Inlay<*>): Int = DatabaseIcons.FX.iconWidth + HORIZONTAL_PADDING * 2

  override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes) {
    val icon = DatabaseIcons.FX
    val x = targetRegion.x + HORIZONTAL_PADDING
    // Centres the icon vertically: a 20 px region with a 16 px icon gives an offset of (20 - 16) /
    // 2 = 2.
    val y = targetRegion.y + (targetRegion.height - icon.iconHeight) / 2
    icon.paintIcon(inlay.editor.component, g, x, y)
  }

  companion object {
    /**
     * This is a getter, so JBUI.scale(2) is evaluated again on every read rather than stored once.
     */
    private val HORIZONTAL_PADDING: Int get() = JBUI.scale(2)
  }
}
