/*
 * Holds a named bundle of tool-related collaborators as package-visible fields, with only the
 * options exposed publicly.
 */
package app.overlay;

import app.graph.group.Settings;

public final class ToolContext {
    final String name;
    NodeHandleProvider tool;
    Viewport viewport;
    ZoomState zoom;
    Tracker theme;
    HotSpotPainter hotSpot;
    Bounds modelCache;
    ToolState styleMap;
    public Settings options;
    ResultFactory bounds;
    ListenerSet listeners;
    Palette layout;
    ThemeState tracker;
    StateConsumer geometry;
    Selection selection;
    GraphModel editContext;
    UserDataHandler undoStack;
    Config renderer;

    /**
     * Sets only the name, which is final; every other field starts null until assigned.
     */
    ToolContext(String p) {
      name = p;
    }
  
}
