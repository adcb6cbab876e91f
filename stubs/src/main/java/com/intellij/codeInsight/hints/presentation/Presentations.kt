// Stand-in for the host platform: inlay presentations, kept as the text and icons they show.
package com.intellij.codeInsight.hints.presentation

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.openapi.editor.Editor
import javax.swing.Icon

/** What an inlay shows; [text] is its text as read out. */
interface InlayPresentation {
  val text: String
}

/** A presentation made of parts. */
class SequencePresentation(val parts: List<InlayPresentation>) : InlayPresentation {
  override val text: String get() = parts.joinToString("") { it.text }
}

class TextInlayPresentation(override val text: String) : InlayPresentation

class IconInlayPresentation(val icon: Icon, val debugName: String) : InlayPresentation {
  override val text: String get() = ""
}

/** A presentation drawn inside a margin or a background. */
class DecoratedPresentation(val base: InlayPresentation, val decoration: String) : InlayPresentation {
  override val text: String get() = base.text
}

open class PresentationFactory(val editor: Editor) : InlayPresentationFactory {
  override fun smallText(text: String): InlayPresentation = TextInlayPresentation(text)
  override fun smallTextWithoutBackground(text: String): InlayPresentation = TextInlayPresentation(text)
  override fun roundWithBackground(base: InlayPresentation): InlayPresentation = DecoratedPresentation(base, "background")
  override fun inset(base: InlayPresentation, left: Int, right: Int, top: Int, down: Int): InlayPresentation =
    DecoratedPresentation(base, "inset $left,$right,$top,$down")
  fun icon(icon: Icon): InlayPresentation = IconInlayPresentation(icon, "icon")

  /** The presentation, shown as a link while the mouse is over it, that runs the listener when clicked. */
  fun referenceOnHover(base: InlayPresentation, clickListener: InlayPresentationFactory.ClickListener): InlayPresentation =
    ClickablePresentation(base, clickListener)
  fun seq(vararg presentations: InlayPresentation): InlayPresentation = SequencePresentation(presentations.toList())
}

/** Scales presentations with the editor's font. */
class ScaleAwarePresentationFactory(val editor: Editor, private val delegate: PresentationFactory) {
  fun icon(icon: Icon, debugName: String, fontShift: Int): InlayPresentation = IconInlayPresentation(icon, debugName)
  fun inset(base: InlayPresentation, left: Int = 0, right: Int = 0, top: Int = 0, down: Int = 0): InlayPresentation =
    delegate.inset(base, left, right, top, down)
  fun lineCentered(base: InlayPresentation): InlayPresentation = DecoratedPresentation(base, "line centered")
  fun seq(vararg presentations: InlayPresentation): InlayPresentation = SequencePresentation(presentations.toList())
}

/** A presentation that runs its listener when it is clicked. */
class ClickablePresentation(val base: InlayPresentation, private val clickListener: InlayPresentationFactory.ClickListener) : InlayPresentation {
  override val text: String get() = base.text

  fun click(event: java.awt.event.MouseEvent, translated: java.awt.Point) = clickListener.onClick(event, translated)
}

/** Renders a presentation as an inlay of its text's width. */
class PresentationRenderer(val presentation: InlayPresentation) : com.intellij.openapi.editor.EditorCustomElementRenderer {
  override fun calcWidthInPixels(inlay: com.intellij.openapi.editor.Inlay<*>): Int = presentation.text.length * 7
}
