/*
 * Renders 16-unit SVG folder and circle icons by putting a ColorBunch's border and paint colors
 * into placeholder hex values in fixed templates, then rasterizing the result at the current UI
 * scale. Folder and circle icons are kept in two bounded caches keyed by bunch, and the no-color
 * circle is kept in one field. All three are cleared whenever the look and feel or the user scale
 * changes.
 */
package com.intellij.database.explorer.icons

import com.github.benmanes.caffeine.cache.Caffeine
import com.intellij.database.explorer.ColorBunch
import com.intellij.database.explorer.ColorBunches
import com.intellij.ide.ui.LafManager
import com.intellij.ide.ui.LafManagerListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.ui.JBColor
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.svg.JSvgDocument
import com.intellij.util.JBHiDPIScaledImage
import com.intellij.util.ui.JBImageIcon

import java.awt.Color

import javax.swing.Icon

import kotlin.jvm.JvmStatic

object DvNiceForderIconsProducer {

  /**
   * Each cache holds at most 256 icons, and an icon that Caffeine evicts is rebuilt on its next
   * request.
   */
  private val cacheForFolders = Caffeine.newBuilder().initialCapacity(16).maximumSize(256).build<ColorBunch, Icon>()
  private val cacheForCircles = Caffeine.newBuilder().initialCapacity(16).maximumSize(256).build<ColorBunch, Icon>()

  private var noColorSwatchIcon: Icon? = null

  /**
   * Subscribes once, on first use of the object; connect() is given no parent disposable.
   */
  init {
    ApplicationManager.getApplication().messageBus.connect().subscribe(LafManagerListener.TOPIC, OurLafManagerListener())
    JBUIScale.addUserScaleChangeListener { clearCaches() }
  }

  /**
   * Returns null when colorId names no known bunch; otherwise defers to the cached overload.
   */
  fun getFolderIcon(colorId: String): Icon? {
    return getFolderIcon(ColorBunches.getBunch(colorId) ?: return null)
  }

  fun getFolderIcon(colorBunch: ColorBunch): Icon {
    // Uses a check and then a put rather than a computing load, so concurrent misses may each
    // render an icon, and the last one stored is kept.
    return cacheForFolders.getIfPresent(colorBunch) ?: createFolderIcon(colorBunch).also {
      cacheForFolders.put(colorBunch, it)
    }
  }

  fun getCircleIcon(colorId: String): Icon? {
    return getCircleIcon(ColorBunches.getBunch(colorId) ?: return null)
  }

  fun getNoColorCircleIcon(): Icon {
    val existing = noColorSwatchIcon
    if (existing != null) {
      return existing
    }
    // The gray differs between light and dark themes, and getHex takes the JBColor as currently
    // resolved, which is why a look-and-feel change clears this field.
    val color = getHex(JBColor(0x6C707E, 0xA8ADBD))
    val svgText = emptyCircleTemplate.replace(templateBorderPlacePattern, color)
    val icon = svgTextToIcon(svgText)
    noColorSwatchIcon = icon
    return icon
  }

  fun getCircleIcon(colorBunch: ColorBunch): Icon {
    return cacheForCircles.getIfPresent(colorBunch) ?: createCircleIcon(colorBunch).also {
      cacheForCircles.put(colorBunch, it)
    }
  }

  private fun createFolderIcon(colorBunch: ColorBunch): Icon {
    return createIcon(folderTemplate, colorBunch)
  }

  private fun createCircleIcon(colorBunch: ColorBunch): Icon {
    return createIcon(circleTemplate, colorBunch)
  }

  private fun createIcon(svgTemplate: String, colorBunch: ColorBunch): Icon {
    val borderColor = colorBunch.folderBorderColor
    val paintColor = colorBunch.folderPaintColor

    val iconSvg = svgTemplate
      .replace(templateBorderPlacePattern, getHex(borderColor))
      .replace(templatePaintPlacePattern, getHex(paintColor)) // do it after templateBorderPlace because some colors can match the pattern

    return svgTextToIcon(iconSvg)
  }

  private fun svgTextToIcon(svg: String): Icon {
    val svgDocument = JSvgDocument.create(svg.toByteArray())
    // Multiplies 16 by the user scale, so at 1.5x the icon is rasterized at 24 pixels.
    val nonScaledSize = JBUIScale.scale(16f).toInt()
    val image = svgDocument.createImage(nonScaledSize, nonScaledSize)

    // When the image is a JBHiDPIScaledImage, the icon reports its user size rather than its pixel
    // count.
    return object : JBImageIcon(image) {
      override fun getIconWidth(): Int {
        return if (image is JBHiDPIScaledImage) image.userWidth else super.getIconWidth()
      }

      override fun getIconHeight(): Int {
        return if (image is JBHiDPIScaledImage) image.userHeight else super.getIconHeight()
      }
    }
  }

  @JvmStatic
  fun clearCaches() {
    cacheForFolders.invalidateAll()
    cacheForCircles.invalidateAll()
    noColorSwatchIcon = null
  }

  private class OurLafManagerListener : LafManagerListener {
    override fun lookAndFeelChanged(source: LafManager) {
      clearCaches()
    }
  }

  private fun getHex(color: Color): String {
    // Drops alpha and left-pads with zeros, so rgb 0xFF00A0FF becomes a0ff and then #00a0ff.
    val hexCode = Integer.toHexString(color.rgb and 0xffffff)
    return "#" + hexCode.padStart(6, '0')
  }

  /**
   * These placeholders are matched literally and case-sensitively, and appear in the templates
   * only as fill and stroke values.
   */
  private const val templateBorderPlacePattern = "#555555"
  private const val templatePaintPlacePattern = "#EEEEEE"

  private val folderTemplate = """<svg width="16" height="16" 
     viewBox="0 0 16 16" fill="none" 
     xmlns="http://www.w3.org/2000/svg">
  <path d="M8.10584 4.34613L8.25344 4.5H8.46667H13C13.8284 4.5 14.5 5.17157 14.5 6V12.1333C14.5 12.9529 13.932 13.5 13.3667 13.5H2.63333C2.06804 13.5 1.5 12.9529 1.5 12.1333V3.86667C1.5 3.04707 2.06804 2.5 2.63333 2.5H6.1217C6.25792 2.5 6.38824 2.55557 6.48253 2.65387L8.10584 4.34613Z"
        fill="#EEEEEE"
        stroke="#555555"/>
</svg>"""

  private val circleTemplate = """<svg width="16" height="16"
     viewBox="0 0 16 16" fill="none"
     xmlns="http://www.w3.org/2000/svg">
  <circle cx="8" cy="8" r="7"
          fill="#EEEEEE"
          stroke="#555555"/>
</svg>"""

  /**
   * Has no paint placeholder, so only the border color gets substituted.
   */
  private val emptyCircleTemplate = """<svg width="16" height="16"
     viewBox="0 0 16 16" fill="none"
     xmlns="http://www.w3.org/2000/svg">
  <circle cx="8" cy="8" r="7" stroke="#555555"/>
  <line x1="4.5" y1="11.5" x2="11.5" y2="4.5" stroke="#555555" stroke-width="0.8" stroke-linecap="round"/>
</svg>"""
}
