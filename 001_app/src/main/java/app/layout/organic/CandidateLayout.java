package app.layout.organic;

/**
 * A candidate layout of a parallel organic run: the node centres by node index, whether it
 * takes part in the next round and the state of its last round.
 */
class CandidateLayout {
    final double[] x;
    final double[] y;
    boolean enabled = true;
    final LayoutState state = new LayoutState();

    CandidateLayout(int nodeCount) {
        x = new double[nodeCount];
        y = new double[nodeCount];
    }

    CandidateLayout copy() {
        CandidateLayout c = new CandidateLayout(x.length);
        System.arraycopy(x, 0, c.x, 0, x.length);
        System.arraycopy(y, 0, c.y, 0, y.length);
        c.enabled = enabled;
        return c;
    }
}
