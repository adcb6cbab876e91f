package layout.ports.placement;

/**
 * A weight that sorts among nodes' weights ({@link NodeWeightComparator}).
 */
class NodeWeights {
    private float weight;

    static float weightOf(NodeWeights weights) {
        return weights.weight;
    }
}
