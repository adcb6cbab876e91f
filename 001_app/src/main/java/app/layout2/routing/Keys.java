package app.layout2.routing;

import app.graph.Attributes;

/**
 * The port data the group routing reads: {@link #SOURCE_KEY} and {@link #TARGET_KEY} give each edge
 * the port (group id) of its source and target end; edges with equal ports at one node share their
 * end point. An instance holds a map of keys that {@link KeyMapView} hands on.
 */
class Keys {
    static final Object SOURCE_KEY = app.layout2.LayoutKeys.SOURCE_GROUP_ID_KEY;
    static final Object TARGET_KEY = app.layout2.LayoutKeys.TARGET_GROUP_ID_KEY;

    private final Attributes keyMap;

    Keys(Attributes keyMap) {
        this.keyMap = keyMap;
    }

    static Attributes keyMap(Keys keys) {
        return keys.keyMap;
    }
}
