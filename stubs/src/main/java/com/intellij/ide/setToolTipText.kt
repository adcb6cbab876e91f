// Stand-in for the host platform.
package com.intellij.ide

import com.intellij.openapi.util.text.HtmlChunk
import javax.swing.JComponent

/** Shows the HTML chunk as the component's tooltip. */
fun JComponent.setToolTipText(text: HtmlChunk?) {
  toolTipText = text?.let { "<html>$it</html>" }
}
