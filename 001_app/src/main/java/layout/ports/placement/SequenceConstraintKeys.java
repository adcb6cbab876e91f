package layout.ports.placement;

/**
 * Holds the DataProvider keys for maps used for sequence constraints.
 */
class SequenceConstraintKeys {
    /** Key for the map from ids to nodes. */
    static final Object ID_2_NODE_KEY = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.ID_2_NODE_DPKEY";

    /** Key for the head/tail map. */
    static final Object HEAD_TAIL_KEY = "y.layout.hierarchic.incremental.GraphBasedSequenceConstraintKeys.HEAD_TAIL_DPKEY";
}
