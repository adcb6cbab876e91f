// Stand-in for the host platform.
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {}

  /** The text with backslashes, quotes and control characters escaped as in a Java or JSON string literal. */
  /** The character the number of times. */
  public static String repeatSymbol(char symbol, int count) {
    return String.valueOf(symbol).repeat(Math.max(count, 0));
  }

  /** The text with &lt; &gt; &amp; &quot; &#39; for the characters XML gives meaning. */
  public static String escapeXmlEntities(String text) {
    StringBuilder b = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '<' -> b.append("&lt;");
        case '>' -> b.append("&gt;");
        case '&' -> b.append("&amp;");
        case '"' -> b.append("&quot;");
        case '\'' -> b.append("&#39;");
        default -> b.append(c);
      }
    }
    return b.toString();
  }

  public static String escapeStringCharacters(String s) {
    StringBuilder b = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\\' -> b.append("\\\\");
        case '"' -> b.append("\\\"");
        case '\n' -> b.append("\\n");
        case '\r' -> b.append("\\r");
        case '\t' -> b.append("\\t");
        case '\b' -> b.append("\\b");
        case '\f' -> b.append("\\f");
        default -> {
          if (c < 0x20) b.append(String.format("\\u%04x", (int)c));
          else b.append(c);
        }
      }
    }
    return b.toString();
  }

  /** The text cut to maxLength characters by an ellipsis in its middle. */
  public static String trimMiddle(String text, int maxLength) {
    return shortenTextWithEllipsis(text, maxLength, maxLength >> 1, true);
  }

  /** The text cut to maxLength in the middle, keeping suffixLength characters of its end. */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
    if (text.length() <= maxLength) return text;
    String ellipsis = useEllipsisSymbol ? "\u2026" : "...";
    int prefix = maxLength - suffixLength - ellipsis.length();
    return text.substring(0, Math.max(prefix, 0)) + ellipsis + text.substring(text.length() - suffixLength);
  }

  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    return shortenTextWithEllipsis(text, maxLength, suffixLength, false);
  }

  /** A path cut to maxLength in the middle, keeping most of its end (the file name). */
  public static String shortenPathWithEllipsis(String path, int maxLength) {
    return shortenTextWithEllipsis(path, maxLength, (int)(maxLength * 0.7), true);
  }

  /** Null for a null or empty string, else the string. */
  public static String nullize(String s) {
    return Strings.nullize(s);
  }

  /** Null for a null or empty string (or a blank one, when asked), else the string. */
  public static String nullize(String s, boolean nullizeSpaces) {
    return Strings.nullize(s, nullizeSpaces);
  }
}
