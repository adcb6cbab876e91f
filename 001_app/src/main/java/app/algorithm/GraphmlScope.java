package app.algorithm;

import app.anim.Timeline;
import app.overlay.EdgeConfig;

/**
 * The scope whose layout settings {@link DelegatingStrategy} hands on: the timeline a layout's
 * animation runs on, its edge configuration (null where it defines none) and whether layout is
 * enabled in it.
 */
interface GraphmlScope {

    Timeline createTimeline();

    EdgeConfig getEdgeConfig();

    boolean isLayoutEnabled();
}
