/*
 * Holds one predefined palette entry: a named id, three theme-aware colors, a published flag that
 * ColorSelectionDesignedItem reads for visibility, and a display name resolved through a Supplier.
 * The background color also serves as the file and folder paint color, and one selection color
 * covers both the active and inactive states.
 */
package com.intellij.database.explorer

import com.intellij.ui.JBColor

import java.awt.Color
import java.util.function.Supplier

import kotlin.jvm.JvmField

class DesignedColorBunch(
  override val id: NamedColorId,
  @JvmField val myBackgroundColor: JBColor,
  @JvmField val myBorderColor: JBColor,
  @JvmField val mySelectionColor: JBColor,
  @JvmField val published: Boolean,
  @JvmField val displayName: Supplier<String>
) : ColorBunch() {
  /**
   * Convenience constructor that wraps a raw name into a NamedColorId.
   */
  constructor(name: String,
              backgroundColor: JBColor,
              borderColor: JBColor,
              selectionColor: JBColor,
              published: Boolean,
              displayName: Supplier<String>) : this(NamedColorId(name),
                                                                              backgroundColor, borderColor, selectionColor,
                                                                              published, displayName)

  override val fileColor: Color get() = myBackgroundColor
  override val backgroundColor: Color get() = myBackgroundColor
  override val folderPaintColor: Color get() = myBackgroundColor
  override val folderBorderColor: Color get() = myBorderColor
  override val selectionActiveColor: Color get() = mySelectionColor
  override val selectionInactiveColor: Color get() = mySelectionColor
}
