package app.overlay;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import javax.swing.JComponent;

/**
 * The component of a view that paints the graph and gets the mouse, keys and wheel. Its parent is
 * the view; the input modes and handlers of the view are installed on it.
 */
public class EditorPane extends JComponent {
   private final Coordinate view;

   EditorPane(Coordinate view) {
      this.view = view;
      setOpaque(true);
      setFocusable(true);
   }

   protected void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g.create();
      try {
         g2.setColor(view.getBackground());
         g2.fillRect(0, 0, getWidth(), getHeight());
         view.paintWorld(g2);
      } finally {
         g2.dispose();
      }
   }

   public Coordinate view() {
      return view;
   }

   public double toModelX(int x) {
      return view.toWorldX(x);
   }

   public double toModelY(int y) {
      return view.toWorldY(y);
   }

   public double getZoom() {
      return view.getZoom();
   }

   public Point2D getCenter() {
      return view.getCenter();
   }
}
