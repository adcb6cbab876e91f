package app.graph.route;

/**
 * The path search of a labeling run as the chain placement asks it for an edge's route cells: the
 * run's layout context ({@link #node}) and the search that maps a step to its path.
 */
class RouteContext {
    final LayoutContext node;
    private final Mapping mapping;

    RouteContext(LayoutContext node, Mapping mapping) {
        this.node = node;
        this.mapping = mapping;
    }

    Mapping getMapping() {
        return mapping;
    }
}
