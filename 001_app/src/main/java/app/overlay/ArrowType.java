package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arrow heads at the ends of an edge. An arrow is drawn at the end point, pointing along the
 * direction the path arrives from.
 */
public final class ArrowType {
   private static final Map byName = new LinkedHashMap();

   public static final ArrowType NONE = new ArrowType("none", 0, false);
   public static final ArrowType STANDARD = new ArrowType("standard", 1, true);
   public static final ArrowType DELTA = new ArrowType("delta", 2, true);
   public static final ArrowType WHITE_DELTA = new ArrowType("white_delta", 2, false);
   public static final ArrowType WHITE_DELTA_BAR = new ArrowType("white_delta_bar", 3, false);
   public static final ArrowType SHORT = new ArrowType("short", 4, true);
   public static final ArrowType PLAIN = new ArrowType("plain", 5, false);
   public static final ArrowType CONCAVE = new ArrowType("concave", 6, true);
   public static final ArrowType CONVEX = new ArrowType("convex", 7, true);
   public static final ArrowType DIAMOND = new ArrowType("diamond", 8, true);
   public static final ArrowType WHITE_DIAMOND = new ArrowType("white_diamond", 8, false);
   public static final ArrowType CIRCLE = new ArrowType("circle", 9, true);
   public static final ArrowType TRANSPARENT_CIRCLE = new ArrowType("transparent_circle", 9, false);
   public static final ArrowType WHITE_CIRCLE = new ArrowType("white_circle", 10, false);
   public static final ArrowType DASH = new ArrowType("dash", 11, false);
   public static final ArrowType SKEWED_DASH = new ArrowType("skewed_dash", 12, false);
   public static final ArrowType CROSS = new ArrowType("cross", 13, false);
   public static final ArrowType T_SHAPE = new ArrowType("t_shape", 14, false);
   public static final ArrowType CROWS_FOOT_ONE = new ArrowType("crows_foot_one", 15, false);
   public static final ArrowType CROWS_FOOT_MANY = new ArrowType("crows_foot_many", 16, false);
   public static final ArrowType CROWS_FOOT_OPTIONAL = new ArrowType("crows_foot_optional", 17, false);
   public static final ArrowType CROWS_FOOT_ONE_OPTIONAL = new ArrowType("crows_foot_one_optional", 18, false);
   public static final ArrowType CROWS_FOOT_MANY_OPTIONAL = new ArrowType("crows_foot_many_optional", 19, false);
   public static final ArrowType CROWS_FOOT_ONE_MANDATORY = new ArrowType("crows_foot_one_mandatory", 20, false);
   public static final ArrowType CROWS_FOOT_MANY_MANDATORY = new ArrowType("crows_foot_many_mandatory", 21, false);

   private final String name;
   private final int shape;
   private final boolean filled;

   private ArrowType(String name, int shape, boolean filled) {
      this.name = name;
      this.shape = shape;
      this.filled = filled;
      byName.put(name, this);
   }

   /** The arrow of the given name; unknown names give NONE. */
   public static ArrowType fromName(String name) {
      ArrowType a = name == null ? null : (ArrowType) byName.get(name.toLowerCase());
      return a == null ? NONE : a;
   }

   /** The shape drawn; arrows of one shape differ only in filling. */
   public int getType() {
      return shape;
   }

   public String getName() {
      return name;
   }

   public String toString() {
      return name;
   }

   /** Paints the arrow with its tip at (x, y), pointing in the direction (dx, dy). */
   public void paint(Graphics2D g, double x, double y, double dx, double dy) {
      if (this == NONE)
         return;
      double l = Math.sqrt(dx * dx + dy * dy);
      if (l == 0)
         return;
      AffineTransform old = g.getTransform();
      g.translate(x, y);
      g.rotate(Math.atan2(dy, dx));
      Shape s = outline();
      Color c = g.getColor();
      if (filled) {
         g.fill(s);
      } else if (shape == 2 || shape == 3 || shape == 8 || shape == 10) {
         g.setColor(Color.white);
         g.fill(s);
         g.setColor(c);
      }
      g.draw(s);
      g.setTransform(old);
   }

   public void drawArrow(Graphics2D g, double x, double y, double dx, double dy) {
      paint(g, x, y, dx, dy);
   }

   /** The arrow's outline with its tip at the origin, pointing along the positive x axis. */
   private Shape outline() {
      GeneralPath p = new GeneralPath();
      switch (shape) {
         case 1: case 4: case 6:
            p.moveTo(0, 0);
            p.lineTo(-10, -4);
            if (shape == 6)
               p.lineTo(-7, 0);
            p.lineTo(-10, 4);
            p.closePath();
            return p;
         case 5:
            p.moveTo(-10, -4);
            p.lineTo(0, 0);
            p.lineTo(-10, 4);
            return p;
         case 7:
            p.moveTo(0, 0);
            p.quadTo(-8, -6, -10, -4);
            p.lineTo(-10, 4);
            p.quadTo(-8, 6, 0, 0);
            return p;
         case 8:
            p.moveTo(0, 0);
            p.lineTo(-6, -4);
            p.lineTo(-12, 0);
            p.lineTo(-6, 4);
            p.closePath();
            return p;
         case 9: case 10:
            return new Ellipse2D.Double(-8, -4, 8, 8);
         case 11:
            return new Line2D.Double(-6, -5, -6, 5);
         case 12:
            return new Line2D.Double(-8, -5, -4, 5);
         case 13:
            p.moveTo(-10, -4);
            p.lineTo(-2, 4);
            p.moveTo(-10, 4);
            p.lineTo(-2, -4);
            return p;
         case 14:
            p.moveTo(0, -5);
            p.lineTo(0, 5);
            return p;
         default:
            if (shape >= 15) {
               p.moveTo(0, -5);
               p.lineTo(-10, 0);
               p.lineTo(0, 5);
               p.moveTo(-12, -5);
               p.lineTo(-12, 5);
               return p;
            }
            p.moveTo(0, 0);
            p.lineTo(-10, -4);
            p.lineTo(-10, 4);
            p.closePath();
            if (shape == 3) {
               p.moveTo(-12, -4);
               p.lineTo(-12, 4);
            }
            return p;
      }
   }
}
