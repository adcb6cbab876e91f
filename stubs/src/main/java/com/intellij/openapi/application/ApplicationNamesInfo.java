// Stand-in for the host platform.
package com.intellij.openapi.application;

/** The host's names: its product name is the one `idea.product.name` gives, else "host". */
public final class ApplicationNamesInfo {
  private static final ApplicationNamesInfo INSTANCE = new ApplicationNamesInfo();

  public static ApplicationNamesInfo getInstance() {
    return INSTANCE;
  }

  public String getProductName() {
    return System.getProperty("idea.product.name", "host");
  }
}
