package org.ixbetec.ide.highlight.multispot.lifetime

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import org.ixbetec.ide.highlight.multispot.RsMultispotUtil
import org.ixbetec.ide.highlight.multispot.RsMultispotUtil.originalErrorOffset
import org.ixbetec.ide.highlight.multispot.RsMultispotUtil.originalIndent
import java.awt.Color
import java.awt.Graphics
import java.awt.geom.Point2D
import javax.swing.text.JTextComponent

/**
 * Draws the connection of two spots: a bracket in the indent left of the lines from the first spot to the second,
 * with a question mark beside the error's line while the hint is still wanted.
 */
object RsMultispotConnectionRenderer : CustomHighlighterRenderer {
    class QuestionMarkInfo(val topLeft: Point2D.Double, val bottomRight: Point2D.Double)

    class ConnectionInfo(val top: Point2D.Double, val bottom: Point2D.Double, val questionMark: QuestionMarkInfo?)

    /** Where the connection of the highlighter is drawn in the editor's text component, or null when it cannot be placed. */
    fun getConnectionInfo(editor: Editor, highlighter: RangeHighlighter): ConnectionInfo? {
        val text = editor.contentComponent as? JTextComponent ?: return null
        if (!highlighter.isValid) return null
        val start = text.modelToView2D(highlighter.startOffset) ?: return null
        val end = text.modelToView2D(highlighter.endOffset) ?: return null
        val charWidth = text.getFontMetrics(text.font).charWidth(' ').toDouble()
        val x = text.insets.left + (highlighter.originalIndent ?: 4) * charWidth / 2
        val questionMark = highlighter.originalErrorOffset?.takeIf { RsMultispotUtil.isQuestionMarkNeeded() }?.let { offset ->
            val line = text.modelToView2D(offset) ?: return@let null
            QuestionMarkInfo(Point2D.Double(x - charWidth, line.y), Point2D.Double(x, line.y + line.height))
        }
        return ConnectionInfo(Point2D.Double(x, start.y), Point2D.Double(x, end.y + end.height), questionMark)
    }

    override fun paint(editor: Editor, highlighter: RangeHighlighter, g: Graphics) {
        val info = getConnectionInfo(editor, highlighter) ?: return
        g.color = Color(0x30, 0x60, 0xB0)
        val x = info.top.x.toInt()
        g.drawLine(x, info.top.y.toInt() + 2, x, info.bottom.y.toInt() - 2)
        g.drawLine(x, info.top.y.toInt() + 2, x + 4, info.top.y.toInt() + 2)
        g.drawLine(x, info.bottom.y.toInt() - 2, x + 4, info.bottom.y.toInt() - 2)
        info.questionMark?.let { g.drawString("?", it.topLeft.x.toInt(), it.bottomRight.y.toInt() - 3) }
    }
}
