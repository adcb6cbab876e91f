package app.config;

import java.awt.Color;

/**
 *  This class implements a converter, which reads and writes colors in the
 *  <em>&quot;#RRGGBB&quot;</em> format: a number sign followed by the <tt>red, green</tt> and
 *  <tt>blue</tt> components, each as a two digit hex integer. If the alpha value is less than
 *  255, it follows as two more hex digits.
 *
 */


final class ColorConverter extends ConverterBase {
  /**
   *  Instantiate a Color Converter object.
   *
   */
  ColorConverter() {
    // The Color class object is looked up once and cached in ClassLookup.colorClass for later
    // instances.
    super(ClassLookup.colorClass == null ? (ClassLookup.colorClass = ClassLookup.classForName(
        "java.awt.Color"))
        : ClassLookup.colorClass);
  }


  /**
   *  Parse the given string for it to generate a corresponding color object. The first character
   *  is skipped.
   *
   *
   * @param str The string to be parsed for a color definition.
   *
   * @return    A color object representing the value in the string.
   *
   * @exception IllegalArgumentException Thrown if the string is not a valid color definition.
   */

  protected Object parseValue(String str) throws IllegalArgumentException {
    // The first character, normally '#', is dropped without being checked.
    String spare = str.substring(1);
    // Up to six digits are read as opaque RGB: "#ff8000" gives (255, 128, 0) with alpha 255.
    if (spare.length() <= 6) {
      return Color.decode("0x" + spare);
    }
    // For longer input the first six digits are RGB and the rest alpha, so "#ff800080" gives alpha
    // 128. Non-hex digits throw NumberFormatException.
    int rgb = Integer.parseInt(spare.substring(0, 6), 16);
    int alpha = Integer.parseInt(spare.substring(6), 16);
    return new Color((rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff, alpha);
  }


  /**
   *  Format a color object so that {@link #parseValue} can read it again.
   *
   *
   * @param obj the color to format.
   *
   * @return    The color formatted as a string. If the given reference is not a color a
   *            ClassCastException is thrown.
   */

  protected String formatValue(Object obj) throws IllegalArgumentException {
    Color color = (Color) obj;
    // Seven characters fit "#RRGGBB"; the buffer grows when alpha is appended.
    StringBuffer sb = new StringBuffer(7);
    sb.append('#');
    String str = Integer.toHexString(color.getRed());
    // Each component is padded to two lowercase hex digits: 5 becomes "05".
    if (str.length() == 1) {
      sb.append('0');
    }
    sb.append(str);
    str = Integer.toHexString(color.getGreen());
    if (str.length() == 1) {
      sb.append('0');
    }
    sb.append(str);
    str = Integer.toHexString(color.getBlue());
    if (str.length() == 1) {
      sb.append('0');
    }
    sb.append(str);
    int alpha = color.getAlpha();
    // Opaque colors omit alpha, so the output stays six digits and parseValue reads it back as
    // opaque.
    if (alpha < 255) {
      str = Integer.toHexString(alpha);
      if (str.length() == 1) {
        sb.append('0');
      }
      sb.append(str);
    }
    return sb.toString();
  }

}
