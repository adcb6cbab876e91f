// Stand-in for the host platform: message bundle helpers.
package com.intellij;

public final class BundleBase {
  private BundleBase() {}

  /** "&Execute" -> "_Execute": the ampersand before a mnemonic becomes the underscore Swing texts use here. */
  public static String replaceMnemonicAmpersand(String value) {
    if (value == null || value.indexOf('&') < 0) return value;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '&' && i + 1 < value.length() && value.charAt(i + 1) == '&') { b.append('&'); i++; }
      else if (c == '&') b.append('_');
      else b.append(c);
    }
    return b.toString();
  }
}
