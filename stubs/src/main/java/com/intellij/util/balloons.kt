// Stand-in for the host platform.
@file:JvmName("BalloonUtilKt")
package com.intellij.util

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint
import java.awt.KeyboardFocusManager
import java.awt.Point
import java.awt.Window

/** Where a balloon about the context is best shown: by its editor's caret or its component, else in the middle of the active (or a shown) window. */
val DataContext.bestBalloonPosition: RelativePoint?
  get() = JBPopupFactory.getInstance().guessBestPopupLocation(this)
          ?: (KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow ?: Window.getWindows().firstOrNull { it.isShowing })
            ?.let { RelativePoint(it, Point(it.width / 2, it.height / 2)) }
