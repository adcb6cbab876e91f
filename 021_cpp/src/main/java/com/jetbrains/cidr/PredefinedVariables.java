package com.jetbrains.cidr;

import com.intellij.openapi.application.ApplicationNamesInfo;

import java.util.List;
import java.util.Locale;

/** The variables the IDE sets to TRUE for the CMake runs it starts, so that a project's scripts can tell they run under it. */
public final class PredefinedVariables {
  private PredefinedVariables() {}

  /** One variable, named after the product: `NAME_IDE`. */
  public static List<String> getIDEVariables() {
    String product = ApplicationNamesInfo.getInstance().getProductName().toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "_");
    return List.of(product + "_IDE");
  }
}
