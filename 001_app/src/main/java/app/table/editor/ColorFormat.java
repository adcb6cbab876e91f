package app.table.editor;

import java.awt.Color;

import app.config.ValueConverter;

/**
 * Writes colours as text: "#RRGGBB" (with alpha "#RRGGBBAA"), or as "R,G,B[,A]" numbers; reads
 * both forms back.
 */
public class ColorFormat implements ValueConverter {
   private final boolean rgb;
   private final boolean alpha;

   ColorFormat(boolean rgb, boolean alpha) {
      this.rgb = rgb;
      this.alpha = alpha;
   }

   static ColorFormat of(ColorTests option) {
      return new ColorFormat(ColorTests.showRgbOf(option), ColorTests.showAlphaOf(option));
   }

   static String format(Color c, boolean rgb, boolean alpha) {
      if (c == null)
         return "";
      if (rgb)
         return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + (alpha ? "," + c.getAlpha() : "");
      String s = String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
      return alpha ? s + String.format("%02X", c.getAlpha()) : s;
   }

   static String format(Color c, boolean rgb) {
      return format(c, rgb, false);
   }

   /** A small square of the colour, for palettes. */
   public String toText(Object value, Class type) {
      return format((Color) value, rgb, alpha);
   }

   public Object parseValue(String text, Class type) {
      String s = text == null ? "" : text.trim(); // a text field's setText(null) is empty text
      if (s.length() == 0)
         return null;
      if (s.startsWith("#"))
         return ColorUtil.toColor(s);
      String[] p = s.split(",");
      if (p.length < 3)
         throw new IllegalArgumentException("Not a colour: " + text);
      return new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()),
            p.length > 3 ? Integer.parseInt(p[3].trim()) : 255);
   }
}
