// Stand-in for the host platform: the expansion of cells cut off by their column (client property names).
package com.intellij.ui;

public interface ExpandableItemsHandler<KeyType> {
  String EXPANDED_RENDERER = "ExpandedRenderer";
  String RENDERER_DISABLED = "ExpandableItemsHandler.RendererDisabled";
  String USE_RENDERER_BOUNDS = "UseRendererBounds";
}
