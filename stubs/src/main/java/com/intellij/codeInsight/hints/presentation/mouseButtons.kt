// Stand-in for the host platform.
@file:JvmName("MouseButtonsKt")

package com.intellij.codeInsight.hints.presentation

import java.awt.event.MouseEvent
import javax.swing.SwingUtilities

enum class MouseButton { Left, Middle, Right }

/** The button of a mouse event, or null for none. */
fun getMouseButton(e: MouseEvent): MouseButton? = when {
  SwingUtilities.isLeftMouseButton(e) -> MouseButton.Left
  SwingUtilities.isMiddleMouseButton(e) -> MouseButton.Middle
  SwingUtilities.isRightMouseButton(e) -> MouseButton.Right
  else -> null
}
