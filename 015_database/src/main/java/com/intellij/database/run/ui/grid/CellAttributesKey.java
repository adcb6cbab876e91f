// Stand-in for the data grid platform: the attributes of highlighted cells, by the key of their text attributes.
package com.intellij.database.run.ui.grid;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import org.jetbrains.annotations.NotNull;

public final class CellAttributesKey {
  public final TextAttributesKey attributes;

  public CellAttributesKey(@NotNull TextAttributesKey attributes) {
    this.attributes = attributes;
  }

  @Override
  public String toString() {
    return attributes.getExternalName();
  }
}
