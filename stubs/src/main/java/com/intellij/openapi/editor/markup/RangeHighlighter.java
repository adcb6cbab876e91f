// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.colors.TextAttributesKey;

/** A highlighted range of a markup model. */
public interface RangeHighlighter extends RangeMarker {
  TextAttributesKey getTextAttributesKey();

  /** The attributes given directly, or null when they come from the key. */
  TextAttributes getTextAttributes();

  int getLayer();

  HighlighterTargetArea getTargetArea();

  Object getErrorStripeTooltip();

  void setErrorStripeTooltip(Object tooltip);

  CustomHighlighterRenderer getCustomRenderer();

  void setCustomRenderer(CustomHighlighterRenderer renderer);

  default GutterIconRenderer getGutterIconRenderer() {
    return null;
  }

  default void setGutterIconRenderer(GutterIconRenderer renderer) {
  }
}
