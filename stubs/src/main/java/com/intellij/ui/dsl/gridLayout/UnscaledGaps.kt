// Stand-in for the host platform.
package com.intellij.ui.dsl.gridLayout

/** Gaps around a cell or panel, in unscaled pixels. */
data class UnscaledGaps(val top: Int = 0, val left: Int = 0, val bottom: Int = 0, val right: Int = 0) {
  companion object {
    @JvmField
    val EMPTY: UnscaledGaps = UnscaledGaps()
  }

  val width: Int
    get() = left + right

  val height: Int
    get() = top + bottom
}

/** Gaps above and below a row, in unscaled pixels. */
data class UnscaledGapsY(val top: Int = 0, val bottom: Int = 0)

/** An empty border of these gaps. */
fun UnscaledGaps.toJBEmptyBorder(): com.intellij.util.ui.JBEmptyBorder = com.intellij.util.ui.JBEmptyBorder(top, left, bottom, right)
