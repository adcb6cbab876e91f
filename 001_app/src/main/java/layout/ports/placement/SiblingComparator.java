package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * Predicate that accepts an edge if same-layer edges are allowed, the original
 * candidate provider (if any) accepts it and it has neither a source nor a
 * target group id.
 */
class SiblingComparator extends AbstractFilter {

    private final Config2 config;

    private final boolean allowSameLayerEdges;

    private final Attributes origSameLayerCandidateDP;

    private final Attributes sourceGroupIdDP;

    private final Attributes targetGroupIdDP;

    SiblingComparator(
            Config2 config,
            boolean allowSameLayerEdges,
            Attributes originalSameLayerCandidateDP,
            Attributes sourceGroupIdDP,
            Attributes targetGroupIdDP) {
        this.config = config;
        this.allowSameLayerEdges = allowSameLayerEdges;
        this.origSameLayerCandidateDP = originalSameLayerCandidateDP;
        this.sourceGroupIdDP = sourceGroupIdDP;
        this.targetGroupIdDP = targetGroupIdDP;
    }

    /**
     * A null provider counts as no restriction for its condition, but a false flag rejects every
     * edge regardless of the providers.
     */
    public boolean getBool(final Object item) {
        // this edge is accepted if...
        return
        // ... same layer routing is allowed at all
        allowSameLayerEdges
                // ... and it is an original same-layer candidate (if configured)
                && (origSameLayerCandidateDP == null || origSameLayerCandidateDP.getBool(item))
                // ... and it has no source group id (if configured)
                && ((sourceGroupIdDP == null) || (sourceGroupIdDP.get(item) == null))
                // ... and it has no target group id (if configured)
                && ((targetGroupIdDP == null) || (targetGroupIdDP.get(item) == null));
    }
}
