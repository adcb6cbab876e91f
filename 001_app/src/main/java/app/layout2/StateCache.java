package app.layout2;

/**
 * The label placement state that the candidates' point order {@link OrientedComparator} belongs
 * to; the comparator reads nothing of it.
 */
class StateCache {
    /**
     * Whether the candidate is recorded as blocked at the node obstacle: an edge's row of the
     * block matrix holds, at a node's index, the candidate of that edge blocked there.
     */
    static boolean isBlocked(LabelCandidate candidate, NodeObstacle obstacle, LabelCandidate[] row) {
        int index = obstacle.getNode().getIndex();
        return row != null && index < row.length && row[index] == candidate;
    }
}
