// Stand-in for the data grid platform: a text typed into a cell that its editor could not turn into a value of the cell's type.
package com.intellij.database.run.ui.grid.editors;

import org.jetbrains.annotations.NotNull;

public final class UnparsedValue {
  private final String myText;

  public UnparsedValue(@NotNull String text) {
    myText = text;
  }

  @Override
  public String toString() {
    return myText;
  }
}
