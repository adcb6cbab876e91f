package layout.ports.placement;

/**
 * The step that keys routes by arc and direction ({@link EdgeKey}).
 */
class RouteTracker {
}
