/*
 * Computes a title band along the top of the imageable area, as tall as the text plus 20 and as
 * wide as the imageable extent in the page orientation. It then offsets the band through the
 * container's x, width and index fields, with the y offset counted in imageable heights. Null or
 * empty text returns early with a zero frame.
 */
package app.overlay;

import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PrintTitleLabel extends FilledTextLabel {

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
            // Portrait puts the band's top-left corner at the imageable origin.
            bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(), height);
        }

        // layout in landscape mode
        if (container.pageFormat.getOrientation() == PageFormat.LANDSCAPE) {
            double x = paper.getHeight() - paper.getImageableY() - paper.getImageableHeight();
            double y = paper.getImageableX();
            bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
        }

        // layout in reverse landscape mode
        if (container.pageFormat.getOrientation() == PageFormat.REVERSE_LANDSCAPE) {
            double x = paper.getImageableY();
            // Example: a paper width of 612 with imageable x 72 and imageable width 468 puts the
            // band at y 72.
            double y = paper.getWidth() - paper.getImageableX() - paper.getImageableWidth();
            bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
        }

        // adjust x position for orientation
        bounds.x -= container.x * bounds.width;

        // adjust y position for orientation
        bounds.y -= container.width * paper.getImageableHeight();

        // adjust orientation width
        bounds.width *= container.index;
    }
}
