// Stand-in for the host platform.
package com.intellij.openapi.util.text;

import java.util.Comparator;

/** Orders strings ignoring case, with runs of digits compared as numbers ("gdb2" before "gdb10"). */
public final class NaturalComparator implements Comparator<String> {
  public static final Comparator<String> INSTANCE = new NaturalComparator();

  private NaturalComparator() {}

  @Override
  public int compare(String a, String b) {
    int i = 0, j = 0;
    while (i < a.length() && j < b.length()) {
      char ca = a.charAt(i), cb = b.charAt(j);
      if (Character.isDigit(ca) && Character.isDigit(cb)) {
        int ei = i, ej = j;
        while (ei < a.length() && Character.isDigit(a.charAt(ei))) ei++;
        while (ej < b.length() && Character.isDigit(b.charAt(ej))) ej++;
        int c = new java.math.BigInteger(a.substring(i, ei)).compareTo(new java.math.BigInteger(b.substring(j, ej)));
        if (c != 0) return c;
        i = ei;
        j = ej;
        continue;
      }
      int c = Character.compare(Character.toLowerCase(ca), Character.toLowerCase(cb));
      if (c != 0) return c;
      i++;
      j++;
    }
    return Integer.compare(a.length() - i, b.length() - j);
  }
}
