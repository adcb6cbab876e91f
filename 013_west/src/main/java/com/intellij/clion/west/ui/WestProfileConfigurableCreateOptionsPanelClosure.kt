package com.intellij.clion.west.ui

import com.intellij.openapi.roots.ui.componentsList.components.ScrollablePanel
import com.intellij.ui.components.JBScrollPane
import java.awt.Dimension

class WestProfileConfigurableCreateOptionsPanelClosure internal constructor(private val scrollable: ScrollablePanel) : JBScrollPane(scrollable) {
    // Keeps the panel's minimum width so the content is never squeezed horizontally
    override fun getMinimumSize(): Dimension {
        // Width comes from the content while height stays the scroll pane's, so the panel can
        // still shrink vertically and scroll.
        return Dimension(scrollable.minimumSize.width, super.getMinimumSize().height)
    }
}
