package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.InlayModel
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Key
import java.awt.Color
import java.awt.Font
import java.awt.Graphics
import java.awt.Rectangle

/** The look of an inline description: the color of its text. */
enum class RsInlineDescriptionAttributes(val color: Color) {
    Error(Color(0xC0, 0x30, 0x30)),
    Warning(Color(0xA0, 0x70, 0x10)),
    SecondarySpot(Color(0x30, 0x60, 0xB0)),
    Default(Color.GRAY),
}

/** Shows a problem's description after the end of its line. */
class RsInlineDescriptionRenderer(
    val description: String,
    val attributes: RsInlineDescriptionAttributes,
    val isPreview: Boolean = false,
) : EditorCustomElementRenderer {

    /** Adds the description after the line of the offset; null when the offset is outside the text. */
    fun addTo(inlayModel: InlayModel, relatedOffset: Int): Inlay<RsInlineDescriptionRenderer>? =
        inlayModel.addAfterLineEndElement(relatedOffset, true, this)

    override fun calcWidthInPixels(inlay: Inlay<*>): Int {
        val component = inlay.editor.contentComponent
        return component.getFontMetrics(component.font.deriveFont(Font.ITALIC)).stringWidth(description) + 8
    }

    override fun paint(inlay: Inlay<*>, g: Graphics, targetRegion: Rectangle, textAttributes: TextAttributes?) {
        val component = inlay.editor.contentComponent
        g.font = component.font.deriveFont(Font.ITALIC)
        g.color = attributes.color
        g.drawString(description, targetRegion.x + 4, targetRegion.y + g.fontMetrics.ascent)
    }

    override fun toString(): String = "$attributes: $description"

    companion object {
        /** Set on an editor while a description's popup is open. */
        val popupKey: Key<JBPopup> = Key.create("org.ixbetec.ide.highlight.multispot.INLINE_DESCRIPTION_POPUP")
    }
}
