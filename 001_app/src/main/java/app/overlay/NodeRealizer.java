package app.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import io.graphml.FormatVersionException;

/**
 * A node drawn as a geometric shape: rectangle, rounded rectangle, ellipse, triangle, diamond,
 * hexagon, octagon, parallelogram or trapezoid, filled with its colour (or a gradient to its
 * second colour) and outlined with its line type.
 */
public class NodeRealizer extends ConnectionEnd {
   public static final byte RECT = 0;
   public static final byte ROUND_RECT = 1;
   public static final byte ELLIPSE = 2;
   public static final byte PARALLELOGRAM = 3;
   public static final byte HEXAGON = 4;
   public static final byte TRIANGLE = 5;
   public static final byte RECT_3D = 6;
   public static final byte OCTAGON = 7;
   public static final byte DIAMOND = 8;
   public static final byte TRAPEZOID = 9;
   public static final byte TRAPEZOID_2 = 10;

   private static final String[] NAMES = { "rectangle", "roundrectangle", "ellipse", "parallelogram",
         "hexagon", "triangle", "rectangle3d", "octagon", "diamond", "trapezoid", "trapezoid2" };

   private byte shapeType = RECT;
   /** A node read from a file whose shape was not known keeps its content as written. */
   private boolean fallback;

   public NodeRealizer() {
   }

   public NodeRealizer(byte shapeType) {
      this.shapeType = shapeType;
   }

   public NodeRealizer(ConnectionEnd src) {
      super(src);
      if (src instanceof NodeRealizer)
         shapeType = ((NodeRealizer) src).shapeType;
   }

   public ConnectionEnd createCopy(ConnectionEnd src) {
      return new NodeRealizer(src);
   }

   /** The shape type's name, as files write it. */
   public static String shapeName(byte type) {
      return type >= 0 && type < NAMES.length ? NAMES[type] : NAMES[0];
   }

   /** The shape type for a name; unknown names give the rectangle. */
   public static byte shapeOf(String name) {
      for (byte i = 0; i < NAMES.length; i++)
         if (NAMES[i].equalsIgnoreCase(name))
            return i;
      return RECT;
   }

   public byte getShapeType() {
      return shapeType;
   }

   public void setShapeType(byte type) {
      shapeType = type;
   }

   public boolean isFallback() {
      return fallback;
   }

   public void setFallback(boolean f) {
      fallback = f;
   }

   public CanvasLabel getFirstLabel() {
      return getLabelCount() == 0 ? null : getLabel(0);
   }

   /** True when the end is painted as a temporary (dragged) item in the given graphics. */
   public static boolean isPaintedTemporary(ConnectionEnd end, Graphics2D g) {
      return end.isTemporary();
   }

   /** The shape of the node's box. */
   public Shape getShape() {
      double x = posX, y = posY, w = width, h = height;
      switch (shapeType) {
         case ROUND_RECT:
            return new RoundRectangle2D.Double(x, y, w, h, Math.min(w, h) / 4, Math.min(w, h) / 4);
         case ELLIPSE:
            return new Ellipse2D.Double(x, y, w, h);
         case TRIANGLE:
            return polygon(new double[] { x + w / 2, y, x + w, y + h, x, y + h });
         case DIAMOND:
            return polygon(new double[] { x + w / 2, y, x + w, y + h / 2, x + w / 2, y + h, x, y + h / 2 });
         case HEXAGON: {
            double d = w / 4;
            return polygon(new double[] { x + d, y, x + w - d, y, x + w, y + h / 2, x + w - d, y + h, x + d, y + h, x, y + h / 2 });
         }
         case OCTAGON: {
            double dx = w * 0.29, dy = h * 0.29;
            return polygon(new double[] { x + dx, y, x + w - dx, y, x + w, y + dy, x + w, y + h - dy,
                  x + w - dx, y + h, x + dx, y + h, x, y + h - dy, x, y + dy });
         }
         case PARALLELOGRAM: {
            double d = w / 4;
            return polygon(new double[] { x + d, y, x + w, y, x + w - d, y + h, x, y + h });
         }
         case TRAPEZOID: {
            double d = w / 4;
            return polygon(new double[] { x, y, x + w, y, x + w - d, y + h, x + d, y + h });
         }
         case TRAPEZOID_2: {
            double d = w / 4;
            return polygon(new double[] { x + d, y, x + w - d, y, x + w, y + h, x, y + h });
         }
         default:
            return new Rectangle2D.Double(x, y, w, h);
      }
   }

   private static Shape polygon(double[] p) {
      GeneralPath path = new GeneralPath();
      path.moveTo((float) p[0], (float) p[1]);
      for (int i = 2; i < p.length; i += 2)
         path.lineTo((float) p[i], (float) p[i + 1]);
      path.closePath();
      return path;
   }

   public boolean contains(double px, double py) {
      if (shapeType == RECT || shapeType == RECT_3D)
         return super.contains(px, py);
      return getShape().contains(px, py);
   }

   protected void paintFilledShape(Graphics2D g) {
      if (fillColor == null)
         return;
      Color c = g.getColor();
      java.awt.Paint p = g.getPaint();
      if (fillColor2 != null)
         g.setPaint(new java.awt.GradientPaint((float) posX, (float) posY, fillColor,
               (float) (posX + width), (float) (posY + height), fillColor2));
      else
         g.setColor(fillColor);
      if (shapeType == RECT_3D)
         g.fill3DRect((int) posX, (int) posY, (int) width, (int) height, true);
      else
         g.fill(getShape());
      g.setPaint(p);
      g.setColor(c);
   }

   protected void paintOutline(Graphics2D g) {
      if (lineColor == null)
         return;
      Color c = g.getColor();
      Stroke s = g.getStroke();
      g.setColor(lineColor);
      g.setStroke(lineType);
      g.draw(getShape());
      g.setStroke(s);
      g.setColor(c);
   }

   public void paintSloppy(Graphics2D g) {
      if (!visible)
         return;
      Color c = g.getColor();
      g.setColor(fillColor != null ? fillColor : Color.lightGray);
      g.fill(getShape());
      g.setColor(c);
   }

   public void writeState(ObjectOutputStream out) throws IOException {
      out.writeByte(0);
      super.writeState(out);
      out.writeByte(shapeType);
   }

   public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
      if (in.readByte() != 0)
         throw new FormatVersionException();
      super.readState(in);
      shapeType = in.readByte();
   }
}
