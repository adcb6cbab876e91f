package com.intellij.database.explorer

import java.awt.Dimension
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent

/** Keeps the component's height at its preferred height when it is resized. */
internal class ColorHueChooserDialogPreferredHeightKeeper : ComponentAdapter() {
  override fun componentResized(e: ComponentEvent) {
    val preferredSize = e.component.preferredSize
    // Width is left as resized and only the height is pinned. The check avoids calling setSize
    // again when the height already matches, which would fire another resize event.
    if (e.component.height != preferredSize.height) {
      e.component.setSize(Dimension(e.component.width, preferredSize.height))
    }
  }
}
