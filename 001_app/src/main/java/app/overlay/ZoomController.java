package app.overlay;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The navigation widget of a view: four arrow buttons pan the view (held down, they keep panning),
 * the middle button fits the graph into the view, two buttons zoom in and out (held down, they
 * keep zooming) and a slider shows and sets the zoom on a logarithmic scale (slider value = 100
 * times the base-10 logarithm of the zoom).
 */
public class ZoomController extends JPanel {
   final Coordinate view;
   private double step = 20;
   private boolean scaled = true;
   private double minZoom = 0.01;
   private double maxZoom = 100;
   private boolean updating;
   private final JSlider slider = new JSlider(JSlider.VERTICAL, -200, 200, 0);
   /** Sets the view's zoom, kept within the controller's bounds, and repaints the view. */
   final Scaler scaler = new Scaler();

   final class Scaler {
      void setScale(double zoom) {
         view.setZoom(Math.max(minZoom, Math.min(maxZoom, zoom)));
      }

      void apply() {
         view.refresh();
      }
   }

   public ZoomController(Coordinate view) {
      super(new BorderLayout());
      this.view = view;
      setOpaque(false);
      JPanel pad = new JPanel(new GridLayout(3, 3));
      pad.setOpaque(false);
      pad.add(new JPanel());
      pad.add(button(new PanAction(this, (byte) 1, new ArrowIcon(this, (byte) 1))));
      pad.add(new JPanel());
      pad.add(button(new PanAction(this, (byte) 8, new ArrowIcon(this, (byte) 8))));
      pad.add(new JButton(new AbstractAction(null, new DotIcon(this)) {
         public void actionPerformed(ActionEvent e) {
            ZoomController.this.view.fitContent();
            ZoomController.this.view.refresh();
         }
      }));
      pad.add(button(new PanAction(this, (byte) 4, new ArrowIcon(this, (byte) 4))));
      pad.add(new JPanel());
      pad.add(button(new PanAction(this, (byte) 2, new ArrowIcon(this, (byte) 2))));
      pad.add(new JPanel());
      for (int i = 0; i < pad.getComponentCount(); i++)
         ((javax.swing.JComponent) pad.getComponent(i)).setOpaque(false);
      add(pad, BorderLayout.NORTH);
      add(zoomButton(new ZoomAction(this, 1.25, new ZoomIcon(this, true))), BorderLayout.WEST);
      add(zoomButton(new ZoomAction(this, 0.8, new ZoomIcon(this, false))), BorderLayout.EAST);
      view.addPropertyChangeListener("Zoom", new ZoomSliderSync(this, slider));
      slider.addChangeListener(new ZoomSliderListener(this, null));
      slider.setOpaque(false);
      add(slider, BorderLayout.SOUTH);
      updating = true;
      slider.setValue((int) (Math.log(view.getZoom()) / Math.log(10) * 100));
      updating = false;
   }

   /** A button that runs the pan action once on press and then repeats it until released. */
   private static JButton button(final PanAction action) {
      final JButton b = new JButton((Action) null);
      b.setIcon((javax.swing.Icon) action.getValue(Action.SMALL_ICON));
      b.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
      repeat(b, action, action.getTimer());
      return b;
   }

   private static JButton zoomButton(ZoomAction action) {
      JButton b = new JButton((Action) null);
      b.setIcon((javax.swing.Icon) action.getValue(Action.SMALL_ICON));
      b.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
      repeat(b, action, action.timer);
      return b;
   }

   private static void repeat(final JButton b, final javax.swing.AbstractAction action, final Timer timer) {
      b.getModel().addChangeListener(new ChangeListener() {
         private boolean down;

         public void stateChanged(ChangeEvent e) {
            ButtonModel m = b.getModel();
            boolean pressed = m.isPressed() && m.isArmed();
            if (pressed && !down) {
               action.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, null));
               timer.start();
            } else if (!pressed && down) {
               timer.stop();
            }
            down = pressed;
         }
      });
   }

   public Coordinate getView() { return view; }

   /** How far one pan step moves, in pixels when scaled, else in world units. */
   public double getStep() { return step; }
   public void setStep(double d) { step = d; }
   public void setScaled(boolean b) { scaled = b; }
   public double getMinZoom() { return minZoom; }
   public void setMinZoom(double d) { minZoom = d; }
   public double getMaxZoom() { return maxZoom; }
   public void setMaxZoom(double d) { maxZoom = d; }

   static boolean isScaled(ZoomController c) {
      return c.scaled;
   }

   static boolean isUpdating(ZoomController c) {
      return c.updating;
   }

   static void setUpdating(ZoomController c, boolean b) {
      c.updating = b;
   }
}
