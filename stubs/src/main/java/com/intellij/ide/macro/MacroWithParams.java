// Stand-in for the host platform: a macro that takes arguments, $Name(ARG)$.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;

public interface MacroWithParams {
  String expand(DataContext dataContext, String... args);

  /** How a reference to the macro looks, as the macros dialog shows it. */
  default String preview(DataContext dataContext) {
    return null;
  }
}
