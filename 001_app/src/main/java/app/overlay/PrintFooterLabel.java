/*
 * Computes a footer band along the bottom of the paper's imageable area for the inherited
 * filled-text painting, recomputing it on every layout call. The band is as tall as the text plus
 * 20 and spans the imageable extent, with the imageable coordinates mapped for each page
 * orientation.
 */
package app.overlay;

import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PrintFooterLabel extends FilledTextBlock {

    void layout() {
        // invalidate bounds
        bounds.setFrame(0, 0, 0, 0);
        // Null or empty text keeps the zeroed frame, so the label takes no space.
        if (text == null || "".equals(text)) {
            return;
        }

        // build text block layout
        textLayout = new TextLayout(text, font, container.graphics.getFontRenderContext());

        double height = textLayout.getBounds().getHeight();
        height += 20; // leading

        Paper paper = container.pageFormat.getPaper();

        // layout in portrait mode
        if (container.pageFormat.getOrientation() == PageFormat.PORTRAIT) {
            // Example: imageable y 72, imageable height 648 and a text 16 high give a band 36 high
            // at y 684.
            bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY() + paper.getImageableHeight() - height, paper.getImageableWidth(),
                    height);
        }

        // layout in landscape mode
        if (container.pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
            double x = paper.getHeight() - paper.getImageableY() - paper.getImageableHeight();
            double y = paper.getImageableX() + paper.getImageableWidth() - height;
            bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
        }

        // layout in reverse landscape mode
        if (container.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE) {
            double x = paper.getImageableY();
            double y = paper.getWidth() - paper.getImageableX() - height;
            bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
        }
    }
}
