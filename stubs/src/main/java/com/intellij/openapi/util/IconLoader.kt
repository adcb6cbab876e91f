// Stand-in for the host platform.
package com.intellij.openapi.util

import javax.swing.Icon
import javax.swing.ImageIcon

object IconLoader {
  /** The image at that resource path of the class loader. */
  @JvmStatic
  fun getIcon(path: String, classLoader: ClassLoader): Icon {
    val url = classLoader.getResource(path.removePrefix("/")) ?: throw IllegalArgumentException("no icon at $path")
    return ImageIcon(url)
  }

  /** The image at that resource path of the class's loader. */
  @JvmStatic
  fun getIcon(path: String, aClass: Class<*>): Icon = getIcon(path, aClass.classLoader)

  /** The icon as shown disabled (the icon itself here). */
  @JvmStatic
  fun getDisabledIcon(icon: Icon): Icon = icon

  @JvmStatic
  fun getTransparentIcon(icon: Icon): Icon = icon

  /** An icon made by the function when it is first painted or measured. */
  @JvmStatic
  fun createLazy(producer: () -> Icon): Icon = object : Icon {
    private val icon by lazy(producer)
    override fun paintIcon(c: java.awt.Component?, g: java.awt.Graphics?, x: Int, y: Int) = icon.paintIcon(c, g, x, y)
    override fun getIconWidth(): Int = icon.iconWidth
    override fun getIconHeight(): Int = icon.iconHeight
  }

  @JvmStatic
  fun getTransparentIcon(icon: Icon, alpha: Float): Icon = icon
}
