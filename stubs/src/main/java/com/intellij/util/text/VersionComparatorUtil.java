// Stand-in for the host platform.
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.List;

/** Compares version strings part by part: numbers as numbers, other parts as text. */
public final class VersionComparatorUtil {
  private VersionComparatorUtil() {}

  public static int compare(String v1, String v2) {
    List<String> a = split(v1 == null ? "" : v1);
    List<String> b = split(v2 == null ? "" : v2);
    for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
      String x = i < a.size() ? a.get(i) : "0";
      String y = i < b.size() ? b.get(i) : "0";
      boolean xNum = x.chars().allMatch(Character::isDigit);
      boolean yNum = y.chars().allMatch(Character::isDigit);
      int c;
      if (xNum && yNum) c = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
      else if (xNum) c = 1;
      else if (yNum) c = -1;
      else c = x.compareToIgnoreCase(y);
      if (c != 0) return Integer.signum(c);
    }
    return 0;
  }

  private static List<String> split(String version) {
    List<String> parts = new ArrayList<>();
    StringBuilder part = new StringBuilder();
    Boolean digits = null;
    for (char ch : version.toCharArray()) {
      boolean isDigit = Character.isDigit(ch);
      if (!Character.isLetterOrDigit(ch)) {
        if (part.length() > 0) parts.add(part.toString());
        part.setLength(0);
        digits = null;
        continue;
      }
      if (digits != null && digits != isDigit) {
        parts.add(part.toString());
        part.setLength(0);
      }
      part.append(ch);
      digits = isDigit;
    }
    if (part.length() > 0) parts.add(part.toString());
    return parts;
  }
}
