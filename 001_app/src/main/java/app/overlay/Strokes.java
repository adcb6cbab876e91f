package app.overlay;

import java.awt.BasicStroke;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * The line types of the view: a stroke of a width and a style (solid, dashed, dotted, dash-dotted).
 */
public class Strokes extends BasicStroke {
   public static final byte LINE_STYLE = 0;
   public static final byte DASHED_STYLE = 1;
   public static final byte DOTTED_STYLE = 2;
   public static final byte DASHED_DOTTED_STYLE = 3;

   public static final Strokes SOLID = new Strokes(1, LINE_STYLE);
   public static final Strokes solid = SOLID;
   public static final Strokes DEFAULT = SOLID;
   public static final Strokes GLYPH = new Strokes(2, LINE_STYLE);
   public static final Strokes INDICATOR = new Strokes(1, DOTTED_STYLE);
   public static final Strokes arrowStroke = SOLID;
   public static final Strokes curveStroke = new Strokes(1.5f, CAP_ROUND, JOIN_ROUND, 10f, null, 0f, LINE_STYLE);

   private final byte lineStyle;

   private Strokes(float width, byte style) {
      this(width, CAP_SQUARE, JOIN_MITER, 10f, dashes(width, style), 0f, style);
   }

   private Strokes(float width, int cap, int join, float miterLimit, float[] dash, float phase, byte style) {
      super(width, cap, join, miterLimit, dash, phase);
      this.lineStyle = style;
   }

   private static float[] dashes(float w, byte style) {
      switch (style) {
         case DASHED_STYLE: return new float[] { 5 * w, 5 * w };
         case DOTTED_STYLE: return new float[] { w, 2 * w };
         case DASHED_DOTTED_STYLE: return new float[] { 5 * w, 2 * w, w, 2 * w };
         default: return null;
      }
   }

   /** The line type of the given width and style. */
   public static Strokes create(int width, byte style) {
      if (width == 1 && style == LINE_STYLE)
         return SOLID;
      return new Strokes(width, style);
   }

   public static Strokes ofType(long width, byte style) {
      return create((int) width, style);
   }

   public static Strokes custom(float width, int endCap, int lineJoin, float miterLimit, float[] dashArray,
         float dashPhase) {
      return new Strokes(width, endCap, lineJoin, miterLimit, dashArray, dashPhase,
            dashArray == null ? LINE_STYLE : DASHED_STYLE);
   }

   public byte getLineStyle() {
      return lineStyle;
   }

   public byte getLineType() {
      return lineStyle;
   }

   public static void write(ObjectOutput out, Strokes s) throws IOException {
      out.writeFloat(s.getLineWidth());
      out.writeByte(s.lineStyle);
   }

   public static Strokes read(ObjectInput in) throws IOException {
      float w = in.readFloat();
      return create(Math.round(w), in.readByte());
   }

   public boolean equals(Object o) {
      return o instanceof Strokes && super.equals(o) && ((Strokes) o).lineStyle == lineStyle;
   }

   public int hashCode() {
      return super.hashCode() * 31 + lineStyle;
   }
}
