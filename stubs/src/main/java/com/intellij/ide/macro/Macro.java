// Stand-in for the host platform: a macro ($Name$) that expands to a value read from a data context.
package com.intellij.ide.macro;

import com.intellij.openapi.actionSystem.DataContext;

public abstract class Macro {
  public abstract String getName();

  public abstract String getDescription();

  /** The value, or null when the context doesn't hold what the macro reads. */
  public abstract String expand(DataContext dataContext);

  /** The value with the arguments of a $Name(ARG)$ reference. */
  public String expand(DataContext dataContext, String... args) {
    return expand(dataContext);
  }

  /** The value of one occurrence of the macro in a text (its whole $Name$ reference). */
  public String expandOccurence(DataContext dataContext, String occurence) {
    return expand(dataContext);
  }
}
