/*
 * Computes a side band that starts from the same bottom strip as the footer, as tall as the text
 * plus 20. It then shifts that strip by multiples of the imageable extent and of its own width,
 * using the container's height, width, x and index fields. Null or empty text returns before any
 * shift and leaves a zero frame.
 */
package app.overlay;

import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PrintSideLabel extends FilledTextBlock {

    void layout() {
        // invalidate bounds
        bounds.setFrame(0, 0, 0, 0);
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
            bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY() + paper.getImageableHeight() - height, paper.getImageableWidth(),
                    height);
			// Shifts by (container.height - container.width - 1) imageable heights: for example, 3
			// and 1 move the band one full imageable height down, while a factor of 0 leaves it in
			// place.
			bounds.y += (container.height - container.width - 1) * paper.getImageableHeight();
        }

        // layout in landscape mode
        if (container.pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
            double x = paper.getHeight() - paper.getImageableY() - paper.getImageableHeight();
            double y = paper.getImageableX() + paper.getImageableWidth() - height;
            bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
            // In both landscape cases the band's y range is built from the imageable width, so the
            // shift is measured in imageable widths.
            bounds.y += (container.height - container.width - 1) * paper.getImageableWidth();
        }

        // layout in reverse landscape mode
        if (container.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE) {
            double x = paper.getImageableY();
            double y = paper.getWidth() - paper.getImageableX() - height;
            bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
			bounds.y += (container.height - container.width - 1) * paper.getImageableWidth();
        }

        // adjust x position for orientation
        bounds.x -= container.x * bounds.width;

        // adjust orientation width
        bounds.width *= container.index;
    }
}
