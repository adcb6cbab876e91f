package com.intellij.database.explorer

import com.intellij.ui.JBColor

import java.awt.Color
import java.util.function.Supplier

import kotlin.jvm.JvmField

/**
 * Fixed colour set with hand-picked colours. Background, file and folder paint share one colour.
 */
class DesignedColorBunch(
  override val id: NamedColorId,
  @JvmField val myBackgroundColor: JBColor,
  @JvmField val myBorderColor: JBColor,
  @JvmField val mySelectionColor: JBColor,
  @JvmField val published: Boolean,
  @JvmField val displayName: Supplier<String>
) : ColorBunch() {
  /**
   * Convenience constructor taking the name as a plain string and wrapping it in a NamedColorId.
   */
  constructor(name: String,
              backgroundColor: JBColor,
              borderColor: JBColor,
              selectionColor: JBColor,
              published: Boolean,
              displayName: Supplier<String>) : this(NamedColorId(name),
                                                                              backgroundColor, borderColor, selectionColor,
                                                                              published, displayName)

  override fun getFileColor(): Color = myBackgroundColor
  override fun getBackgroundColor(): Color = myBackgroundColor
  override fun getFolderPaintColor(): Color = myBackgroundColor
  override fun getFolderBorderColor(): Color = myBorderColor
  override fun getSelectionActiveColor(): Color = mySelectionColor
  override fun getSelectionInactiveColor(): Color = mySelectionColor
}
