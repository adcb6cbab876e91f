package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.MouseInputAdapter;

import app.anim.Timeline;

/**
 * A small view of the whole graph of another view, with the part that view shows drawn as a
 * rectangle. Pressing or dragging in the overview moves the other view there; the wheel zooms it
 * when the client property "Overview.AllowZooming" is true, the arrow keys pan it and the numpad
 * plus and minus zoom it when "Overview.AllowKeyboardNavigation" is true.
 */
public class OverviewComponent extends Coordinate {
   /** The view this overview shows and steers. */
   final Coordinate view;
   private final Paintable viewportPainter = new Paintable() {
      public void paint(Graphics2D g) {
         Rectangle2D r = view.getViewBounds();
         g.setColor(new Color(64, 64, 255, 40));
         g.fill(r);
         g.setColor(new Color(64, 64, 255));
         g.draw(r);
      }

      public Rectangle getBounds() {
         return view.getViewBounds().getBounds();
      }
   };

   public OverviewComponent(Coordinate view) {
      super(view.getGraph());
      this.view = view;
      setPaintSelection(false);
      setScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      addComponentListener(new java.awt.event.ComponentAdapter() {
         public void componentResized(java.awt.event.ComponentEvent e) {
            refresh(OverviewComponent.this.view);
         }
      });
      addDrawable(viewportPainter);
      putClientProperty("Overview.AllowZooming", Boolean.TRUE);
      putClientProperty("Overview.AllowKeyboardNavigation", Boolean.TRUE);
      MouseInputAdapter steer = new MouseInputAdapter() {
         public void mousePressed(MouseEvent e) {
            OverviewComponent.this.view.moveTo(toWorldX(e.getX()), toWorldY(e.getY()));
            OverviewComponent.this.view.refresh();
            getCanvas().requestFocus();
         }

         public void mouseDragged(MouseEvent e) {
            mousePressed(e);
         }
      };
      getCanvas().addMouseListener(steer);
      getCanvas().addMouseMotionListener(steer);
      getCanvas().addKeyListener(new OverviewKeyHandler(this));
      new OverviewWheelHandler(this);
      PropertyChangeListener follow = new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent e) {
            if ("Graph2D".equals(e.getPropertyName()))
               setGraph(OverviewComponent.this.view.getGraph());
            refresh(OverviewComponent.this.view);
         }
      };
      view.addPropertyChangeListener("Zoom", follow);
      view.addPropertyChangeListener("Graph2D", follow);
   }

   /** Fits the whole graph into the overview and repaints it, after the given view changed. */
   public void refresh(Coordinate changed) {
      fitContent();
      refresh();
   }

   /** Moves the centre of the view to (x, y) in an animation of the given seconds. */
   public void animateTo(double x, double y, double seconds) {
      Point2D c = view.getCenter();
      Point2D offset = view.getOffset();
      final PanAnimation pan = new PanAnimation(view, view.getScale(),
            new Point2D.Double(offset.getX() + x - c.getX(), offset.getY() + y - c.getY()));
      Timeline timeline = new Timeline(false);
      timeline.setSpeed(0.5 / seconds);
      timeline.add(view);
      timeline.add(this);
      timeline.play(pan);
   }
}
