/*
 * Lays out a text banner across the printable area of a page. The text is measured with a
 * TextLayout in the container's font render context. The box spans the imageable width, or the
 * imageable height in landscape, and is 20 units taller than the text. Null or empty text leaves a
 * zero-size box at the origin.
 */
package app.overlay;

import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.print.Paper;

public class PrintableTextBox extends FilledTextLabel {
   void layout() {
      boolean flag = ConnectionEnd.flag;
      this.bounds.setFrame(0.0D, 0.0D, 0.0D, 0.0D);
      if (this.text != null && !"".equals(this.text)) {
         this.textLayout = new TextLayout(this.text, this.font, this.container.graphics.getFontRenderContext());
         double height = this.textLayout.getBounds().getHeight() + 20.0D;
         Paper paper = this.container.pageFormat.getPaper();
         // portrait
         if (this.container.pageFormat.getOrientation() == 1) {
            this.bounds = new Rectangle2D.Double(paper.getImageableX(), paper.getImageableY(), paper.getImageableWidth(), height);
            if (!flag) {
               return;
            }
         }

         // landscape
         if (this.container.pageFormat.getOrientation() == 0) {
            // In landscape the paper is turned, so x starts at the paper height minus the bottom
            // of the imageable area. Example: paper height 792 with imageable y 72 and height 648
            // gives x = 72.
            double x = paper.getHeight() - paper.getImageableY() - paper.getImageableHeight();
            double y = paper.getImageableX();
            this.bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
            if (!flag) {
               return;
            }
         }

         // reverse landscape
         if (this.container.pageFormat.getOrientation() == 2) {
            double x = paper.getImageableY();
            double y = paper.getWidth() - paper.getImageableX() - paper.getImageableWidth();
            this.bounds = new Rectangle2D.Double(x, y, paper.getImageableHeight(), height);
         }

      }
   }
}
