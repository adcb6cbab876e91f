/*
 * Builds prev and next index tables over the solver's nodes in which index1 and index2 are linked
 * directly and the positions between them point one step sideways. Positions outside the range
 * between the two indices map to themselves. E.g. with index1 2 and index2 5, the positions 3 and
 * 4 get prev i+1 and next i-1, and then prev[2]=3, next[2]=5, prev[5]=2 and next[5]=4.
 */
package app.graph.route;

class PinnedView extends Adjacency {

    private final int[] prevIndex;
    private final int[] nextIndex;
    private final LayoutSolver solver;

    PinnedView(LayoutSolver solver, int index1, int index2) {
        super(solver);
        boolean flagSet = LayoutStage.flag;
        this.solver = solver;
        // When index1 lies after index2, the inner shifts and the endpoint links use the opposite
        // direction.
        boolean swapOrder = index1 > index2;
        this.prevIndex = new int[LayoutSolver.getSpec(solver).getNodeCount()];
        this.nextIndex = new int[LayoutSolver.getSpec(solver).getNodeCount()];

        int i = 0;
        while (i < LayoutSolver.getSpec(solver).getNodeCount()) {
            update:
            {
                // positions outside the moved range keep their neighbours
                if (i < index1 && i < index2 || i > index1 && i > index2) {
                    this.prevIndex[i] = i;
                    this.nextIndex[i] = i;
                    if (!flagSet) {
                        break update;
                    }
                }

                if (i != index1 && i != index2) {
                    this.prevIndex[i] = swapOrder ? i - 1 : i + 1;
                    this.nextIndex[i] = swapOrder ? i + 1 : i - 1;
                }
            }
            ++i;
            if (flagSet) {
                break;
            }
        }

        // The loop skips both endpoints, so they are only set here; both indices must be valid
        // positions in the node range.
        this.prevIndex[index1] = swapOrder ? index1 - 1 : index1 + 1;
        this.nextIndex[index1] = index2;
        this.prevIndex[index2] = index1;
        this.nextIndex[index2] = swapOrder ? index2 + 1 : index2 - 1;
    }

    public int getPrev(int index) {
        return this.prevIndex[index];
    }

    public int getNext(int index) {
        return this.nextIndex[index];
    }
}
