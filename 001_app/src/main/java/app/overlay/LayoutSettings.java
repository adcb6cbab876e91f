package app.overlay;

import app.anim.Animation;
import app.layout2.DrawableSource;

/**
 * The settings a layout run on a view takes its animation from: the edge configuration (how long
 * the view morphs, whether it fits the result into the view, whether nodes and edges move) and
 * the animation that morphs the view into the layout's result with it.
 */
public class LayoutSettings {

    /** A fresh edge configuration with its defaults. */
    protected EdgeConfig createEdgeConfig() {
        return new EdgeConfig();
    }

    /**
     * The morph of the view into the given layout result, set up from {@link #createEdgeConfig()}.
     */
    protected Animation createAnimation(Coordinate view, EditableValue graph, DrawableSource result) {
        EdgeConfig config = createEdgeConfig();
        config.attach(view, result);
        return config;
    }
}
