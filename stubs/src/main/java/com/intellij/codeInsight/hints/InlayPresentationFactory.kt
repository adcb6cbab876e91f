// Stand-in for the host platform.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation

interface InlayPresentationFactory {
  fun smallText(text: String): InlayPresentation
  fun smallTextWithoutBackground(text: String): InlayPresentation
  fun roundWithBackground(base: InlayPresentation): InlayPresentation
  fun inset(base: InlayPresentation, left: Int, right: Int, top: Int, down: Int): InlayPresentation

  /** What a click on a presentation does: the event and its point in the presentation. */
  fun interface ClickListener {
    fun onClick(event: java.awt.event.MouseEvent, translated: java.awt.Point)
  }
}
