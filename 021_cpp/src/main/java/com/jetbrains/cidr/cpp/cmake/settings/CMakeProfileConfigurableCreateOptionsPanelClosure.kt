package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.ui.components.JBScrollPane

import java.awt.Dimension

/**
 * Scroll pane with a modification of getMinimumSize().
 * getMinimumSize() uses the minimum width of the scrollable content and the scroll pane's own minimum height.
 */
internal class CMakeProfileConfigurableCreateOptionsPanelClosure(private val scrollable: ScrollablePanel) : JBScrollPane(scrollable) {
  override fun getMinimumSize(): Dimension {
    // The width follows the content so the panel never shrinks below it, while the height stays
    // the pane's own minimum and remains scrollable.
    return Dimension(scrollable.minimumSize.width, super.getMinimumSize().height)
  }
}
