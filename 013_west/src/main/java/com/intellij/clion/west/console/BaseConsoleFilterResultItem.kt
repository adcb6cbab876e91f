/*
 * Provides a base for console filter results that highlight a span of output and also show a small
 * clickable inlay hint. Subclasses supply the hint text and span through the constructor and
 * implement only the click action. The renderer built here calls onReferenceClick when the hint is
 * clicked; the mouse event and point are ignored.
 */
package com.intellij.clion.west.console

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.InlayProvider
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.project.Project
import java.awt.Point
import java.awt.event.MouseEvent

abstract class BaseConsoleFilterResultItem(protected val project: Project,
                                           highlightStartOffset: Int,
                                           highLightEndOffset: Int,
                                           private val hintMessageText: String) :
  Filter.Result(highlightStartOffset, highLightEndOffset, null), InlayProvider {

  final override fun createInlayRenderer(editor: Editor): EditorCustomElementRenderer {
    val factory = PresentationFactory(editor)
    val presentation = factory.referenceOnHover(
      factory.roundWithBackground(
        factory.smallText(hintMessageText)
      )
    ) { _: MouseEvent, _: Point ->
      onReferenceClick()
    }
    return PresentationRenderer(presentation)
  }

  protected abstract fun onReferenceClick()
}
