package app.graphml.realizer;

import java.awt.Color;

import app.graphml.writer.WriteScope;
import io.graphml.GmlFormat;
import io.graphml.input.DeserializationContext;

/**
 * Helpers the realizer serializers share to read and write their attribute values.
 */
public final class ElementUtil {
  private ElementUtil() {
  }

  /**
   * Reads a colour written as "#RRGGBB" or "#RRGGBBAA".
   */
  public static Color parseColor(String value) {
    return GmlFormat.hexToColor(value);
  }

  /**
   * Writes a colour as {@link #parseColor(String)} reads it ("#RRGGBB", with the alpha appended
   * when not opaque); null for no colour.
   */
  public static String toHexString(Color color) {
    return color == null ? null : GmlFormat.colorToHex(color);
  }

  /**
   * Reads a colour of six or eight hex digits after a '#'; eight digits carry the alpha last or,
   * when <code>alphaLast</code> is false, first ("#AARRGGBB", as the Color element writes it).
   */
  static Color parseColor(String value, boolean alphaLast) {
    if (alphaLast) {
      return parseColor(value);
    }
    String digits = value.substring(1);
    if (digits.length() <= 6) {
      return new Color(Integer.parseInt(digits, 16));
    }
    return new Color((int) Long.parseLong(digits, 16), true);
  }

  /**
   * Whether the read's context holds Boolean true under the key; a missing or other value is false.
   */
  static boolean isEnabled(DeserializationContext context, Object key) {
    return Boolean.TRUE.equals(context.getBinding(key));
  }

  /**
   * Whether the write's context holds Boolean true under the key; a missing or other value is false.
   */
  static boolean isEnabled(WriteScope context, Object key) {
    return Boolean.TRUE.equals(context.lookup(key));
  }
}
