package com.jetbrains.cidr.execution.debugger.evaluation

import com.intellij.xdebugger.frame.presentation.XValuePresentation

/** A number value's presentation: the text shown, and [numberText], the number as it reads for computations. */
open class CidrNumberValuePresentation(private val text: String, val numberText: String, private val typeText: String?) : XValuePresentation() {
  override fun getType(): String? = typeText

  override fun renderValue(renderer: XValueTextRenderer) = renderer.renderValue(text)
}
