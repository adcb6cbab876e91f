package app.overlay;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

/**
 * The rendering hints the view's painters read: whether edges are painted as segments, whether
 * group labels are painted, the zoom below which details are left out, the state of group nodes,
 * and the hints copied onto the images that shadows are painted into.
 */
public final class ViewRenderHints {
   static final class Key extends RenderingHints.Key {
      private final String name;

      Key(int id, String name) {
         super(id);
         this.name = name;
      }

      public boolean isCompatibleValue(Object val) {
         return true;
      }

      public String toString() {
         return name;
      }
   }

   /** Whether edge paths are painted; ENABLED or DISABLED. */
   public static final RenderingHints.Key KEY = new Key(1, "edge paths");
   public static final Object ENABLED = "enabled";
   public static final Object DISABLED = "disabled";
   /** Whether edge paths are painted segment by segment. */
   public static final RenderingHints.Key SEGMENT_KEY = new Key(2, "segmented edges");
   /** Whether the labels of group nodes are painted; LABEL_ON or LABEL_OFF. */
   public static final RenderingHints.Key LABEL_KEY = new Key(3, "group labels");
   public static final Object LABEL_ON = "on";
   public static final Object LABEL_OFF = "off";
   /** The zoom (a Double) below which group nodes leave out their content. */
   public static final RenderingHints.Key SCALE_HINT = new Key(4, "detail zoom");
   /** Set while group nodes are painted in their folded state. */
   public static final RenderingHints.Key STATE_HINT_KEY = new Key(5, "group state");
   public static final Object STATE_HINT_VALUE = "folded";
   /** The clip region of the edges (a HintHolder) while a layer renderer paints. */
   public static final RenderingHints.Key CLIP_KEY = new Key(7, "edge clip");
   /** The view transform of the graphics, when a view paints. */
   public static final RenderingHints.Key TRANSFORM_KEY = new Key(6, "view transform");

   /** The hints copied onto shadow images: quality rendering with antialiasing. */
   public static final RenderingHints.Key FIRST_HINT_KEY = RenderingHints.KEY_ANTIALIASING;
   public static final Object FIRST_HINT_VALUE = RenderingHints.VALUE_ANTIALIAS_ON;
   public static final RenderingHints.Key SECOND_HINT_KEY = RenderingHints.KEY_RENDERING;
   public static final Object SECOND_HINT_VALUE = RenderingHints.VALUE_RENDER_QUALITY;
   public static final RenderingHints.Key THIRD_HINT_KEY = RenderingHints.KEY_STROKE_CONTROL;
   public static final Object THIRD_HINT_VALUE = RenderingHints.VALUE_STROKE_PURE;
   public static final RenderingHints.Key FOURTH_HINT_KEY = RenderingHints.KEY_TEXT_ANTIALIASING;
   public static final Object FOURTH_HINT_VALUE = RenderingHints.VALUE_TEXT_ANTIALIAS_ON;
   public static final RenderingHints.Key FIFTH_HINT_KEY = RenderingHints.KEY_INTERPOLATION;
   public static final Object FIFTH_HINT_VALUE = RenderingHints.VALUE_INTERPOLATION_BILINEAR;

   private ViewRenderHints() {
   }

   public static boolean isSegmented(Graphics2D g) {
      return Boolean.TRUE.equals(g.getRenderingHint(SEGMENT_KEY));
   }

   /** Puts the hint back to its default. */
   public static void reset(Graphics2D g, RenderingHints.Key key) {
      if (key == RenderingHints.KEY_INTERPOLATION)
         g.setRenderingHint(key, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      else
         g.getRenderingHints().remove(key);
   }

   public static void resetHint(Graphics2D g, RenderingHints.Key key) {
      reset(g, key);
   }

   /** True if the graphics can take the hints the shadow painters set: any but a printer's. */
   public static boolean isSupported(Graphics2D g) {
      return g.getDeviceConfiguration() == null
            || g.getDeviceConfiguration().getDevice().getType() != java.awt.GraphicsDevice.TYPE_PRINTER;
   }

   public static boolean supportsHints(Graphics2D g) {
      return isSupported(g);
   }

   /** The view transform set by the view that paints, or the graphics' own transform. */
   public static AffineTransform viewTransformOf(Graphics2D g) {
      Object t = g.getRenderingHint(TRANSFORM_KEY);
      return t instanceof AffineTransform ? (AffineTransform) t : g.getTransform();
   }
}
