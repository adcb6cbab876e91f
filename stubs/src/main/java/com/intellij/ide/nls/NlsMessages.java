// Stand-in for the host platform: localized formats.
package com.intellij.ide.nls;

public final class NlsMessages {
  private NlsMessages() {}

  /** "1 h 2 m", "3 s 20 ms", "15 ms". */
  public static String formatDuration(long millis) {
    if (millis < 1000) return millis + " ms";
    long s = millis / 1000, ms = millis % 1000;
    if (s < 60) return ms == 0 ? s + " s" : s + " s " + ms + " ms";
    long m = s / 60;
    s %= 60;
    if (m < 60) return s == 0 ? m + " m" : m + " m " + s + " s";
    long h = m / 60;
    m %= 60;
    return m == 0 ? h + " h" : h + " h " + m + " m";
  }
}
