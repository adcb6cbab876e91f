/*
 * Text area that, while editable, widens its preferred size so the caret stays inside it, and
 * skips painting when the font has no height.
 */
package app.overlay;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

class AutoWidthTextArea extends JTextArea {
    private final EditorPane owner;

    AutoWidthTextArea(EditorPane owner, String text) {
        super(text);
        this.owner=owner;
    }

    public Dimension getPreferredSize() {
        Dimension preferred=super.getPreferredSize();
        if (isEditable()) {
            try {
                Rectangle view=this.modelToView(getCaretPosition());
                // Widens only when the caret's left edge plus a 3-pixel margin passes the default
                // width. Example: caret at x 120 with width 1 and a default width of 100 gives
                // 124.
                if (view!=null && (preferred!=null && view.x+3>preferred.width)) {
                    preferred.width=view.x+Math.max(0, view.width)+3;
                }
            } catch (BadLocationException e) {
                // caret position cannot be mapped; keep the default size
            }
        }
        return preferred;
    }

    protected void paintComponent(Graphics gfx) {
        // Skipping the superclass call means not even the background is painted when the font
        // height is 0 or less.
        if (gfx.getFontMetrics().getHeight()>0) {
            super.paintComponent(gfx);
        }
    }
}
