// Stand-in for the host platform.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Macro;
import com.intellij.openapi.extensions.ExtensionPointName;

/** The registered macros by name. */
public final class MacroFactory {
  private static final ExtensionPointName<Macro> EP_NAME = ExtensionPointName.create("com.intellij.liveTemplateMacro");

  private MacroFactory() {
  }

  /** The macro of the name; null when none is registered. */
  public static Macro createMacro(String name) {
    for (Macro macro : EP_NAME.getExtensionList()) {
      if (macro.getName().equals(name)) return macro;
    }
    return null;
  }
}
