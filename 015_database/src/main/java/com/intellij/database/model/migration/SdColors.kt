/*
 * Maps each diff status to the colors that paint it. Foregrounds come from the file-status colors,
 * or from a dedicated key for deletions. Backgrounds come from the editor's diff attributes. SAME
 * yields null in both cases, meaning no special color.
 */
package com.intellij.database.model.migration

import com.intellij.openapi.diff.DiffColors
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.vcs.FileStatus
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor

import java.awt.Color

val SCHEMA_DIFF_DELETED_KEY: ColorKey = ColorKey.createColorKey("SCHEMA_DIFF_DELETED_KEY", JBColor(0xdb_3b_4b, 0xdb_5c_5c))

/**
 * For inactive rows the status color is mixed half and half with the given background, which fades
 * it; a null status color stays null.
 */
fun DiffStatus.getForeground(bg: Color, inactive: Boolean): Color? =
  getForeground()?.let { if (inactive) ColorUtil.mix(it, bg, 0.5) else it }

fun DiffStatus.getForeground(): Color? = when (this) {
  DiffStatus.SAME -> null
  DiffStatus.ADDED -> FileStatus.ADDED.color
  DiffStatus.MODIFIED -> FileStatus.MODIFIED.color
  DiffStatus.DELETED -> SCHEMA_DIFF_DELETED_KEY.defaultColor
}

/**
 * The result is null when the diff attributes define no background color.
 */
fun DiffStatus.getBackground(): Color? = when (this) {
  DiffStatus.SAME -> null
  DiffStatus.ADDED -> DiffColors.DIFF_INSERTED
  DiffStatus.MODIFIED -> DiffColors.DIFF_MODIFIED
  DiffStatus.DELETED -> DiffColors.DIFF_DELETED
}?.defaultAttributes?.backgroundColor

/**
 * @return border color of provided status in schema diff
 */
fun DiffStatus.borderColor(): Color = ColorUtil.darker(getBackground()!!, 1)

/** The background of the rows of the change under the mouse in the table view. */
val hoveredRowBackground: Color = JBColor(0xed_f5_fc, 0x46_4a_4d)
