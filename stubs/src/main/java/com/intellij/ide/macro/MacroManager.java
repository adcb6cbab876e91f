// Stand-in for the host platform: expands macro references in a text.
package com.intellij.ide.macro;

import java.util.Collection;
import java.util.function.BiFunction;

public final class MacroManager {
  private static final MacroManager INSTANCE = new MacroManager();
  private static final com.intellij.openapi.extensions.ExtensionPointName<Macro> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.macro");

  private MacroManager() {}

  public static MacroManager getInstance() {
    return INSTANCE;
  }

  /** The macros registered as com.intellij.macro. */
  public Collection<Macro> getMacros() {
    return EP_NAME.getExtensionList();
  }

  /**
   * Expands the registered macros referenced in the text in that context, each as its occurrence asks; a macro that
   * gives nothing expands to nothing.
   */
  public String expandSilentMacros(String text, boolean firstQueueExpand, com.intellij.openapi.actionSystem.DataContext dataContext) {
    return text == null ? null : expandMacros(text, getMacros(), (macro, occurrence) -> macro.expandOccurence(dataContext, occurrence));
  }

  /**
   * Replaces each $Name$ reference to one of the macros with what the expander gives for it (nothing when it gives null);
   * text between $ signs that names no macro stays as it is.
   */
  public static String expandMacros(String text, Collection<? extends Macro> macros, BiFunction<? super Macro, ? super String, String> expander) {
    StringBuilder result = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      int start = text.indexOf('$', i);
      int end = start < 0 ? -1 : text.indexOf('$', start + 1);
      if (end < 0) {
        result.append(text, i, text.length());
        break;
      }
      String name = text.substring(start + 1, end);
      Macro macro = macros.stream().filter(m -> m.getName().equals(name)).findFirst().orElse(null);
      if (macro == null) {
        result.append(text, i, end);
        i = end;
        continue;
      }
      result.append(text, i, start);
      String value = expander.apply(macro, text.substring(start, end + 1));
      if (value != null) result.append(value);
      i = end + 1;
    }
    return result.toString();
  }
}
