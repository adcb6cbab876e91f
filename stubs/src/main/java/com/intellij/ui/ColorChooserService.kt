// Stand-in for the host platform: the colour chooser (a Swing colour dialog; nothing is chosen when headless).
package com.intellij.ui

import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import java.awt.Color
import java.awt.Component
import java.awt.GraphicsEnvironment
import javax.swing.JColorChooser

abstract class ColorChooserService {
  abstract fun showDialog(project: Project?, parent: Component?, caption: String?, preselectedColor: Color?, enableOpacity: Boolean,
                          listeners: List<Any?>, opacityInPercent: Boolean): Color?

  abstract fun showPopup(project: Project?, currentColor: Color?, listener: (Color?, Any?) -> Unit, location: RelativePoint?,
                         showAlpha: Boolean = false)

  private class Impl : ColorChooserService() {
    override fun showDialog(project: Project?, parent: Component?, caption: String?, preselectedColor: Color?, enableOpacity: Boolean,
                            listeners: List<Any?>, opacityInPercent: Boolean): Color? {
      if (GraphicsEnvironment.isHeadless()) return null
      return JColorChooser.showDialog(parent, caption ?: "Choose Color", preselectedColor)
    }

    override fun showPopup(project: Project?, currentColor: Color?, listener: (Color?, Any?) -> Unit, location: RelativePoint?,
                           showAlpha: Boolean) {
      if (GraphicsEnvironment.isHeadless()) return
      val color = JColorChooser.showDialog(location?.component, "Choose Color", currentColor) ?: return
      listener(color, null)
    }
  }

  companion object {
    @JvmField
    val instance: ColorChooserService = Impl()

    @JvmStatic
    fun getInstance(): ColorChooserService = instance
  }
}
