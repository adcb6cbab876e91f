// Stand-in for the host platform.
@file:JvmName("ListenerUiUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.hover.HoverListener
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent

/** Tells the listener when the mouse enters, moves over and leaves the component, until the disposable is disposed. */
fun JComponent.addMouseHoverListener(parentDisposable: Disposable?, listener: HoverListener) {
  val adapter = object : MouseAdapter() {
    override fun mouseEntered(e: MouseEvent) = listener.mouseEntered(e.component, e.x, e.y)
    override fun mouseMoved(e: MouseEvent) = listener.mouseMoved(e.component, e.x, e.y)
    override fun mouseExited(e: MouseEvent) = listener.mouseExited(e.component)
  }
  addMouseListener(adapter)
  addMouseMotionListener(adapter)
  if (parentDisposable != null) {
    Disposer.register(parentDisposable, Disposable {
      removeMouseListener(adapter)
      removeMouseMotionListener(adapter)
    })
  }
}
