// Stand-in for the host platform.
package com.intellij.openapi.util.text;

public final class StringUtil {
  private StringUtil() {}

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
}
