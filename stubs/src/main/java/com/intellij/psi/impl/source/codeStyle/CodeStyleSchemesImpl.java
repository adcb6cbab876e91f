// Stand-in for the host platform: the code style schemes (one default scheme).
package com.intellij.psi.impl.source.codeStyle;

import java.util.List;

public final class CodeStyleSchemesImpl {
  private static final SchemeManager MANAGER = new SchemeManager();

  private CodeStyleSchemesImpl() {}

  public static SchemeManager getSchemeManager() {
    return MANAGER;
  }

  /** A code style scheme. */
  public record Scheme(String name) {
    public String getName() {
      return name;
    }
  }

  public static final class SchemeManager {
    private final List<Scheme> mySchemes = List.of(new Scheme("Default"), new Scheme("Project"));

    public List<Scheme> getAllSchemes() {
      return mySchemes;
    }
  }
}
