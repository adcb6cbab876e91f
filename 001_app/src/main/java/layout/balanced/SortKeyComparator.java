/*
 * Orders arcs by a chain of per-arc and per-node arrays from EdgeSortContext: primary key, then
 * flag key, then the target node's level, then depth key, then secondary flag. Each step decides
 * only when the earlier ones tie, and keys compare ascending.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;

class SortKeyComparator implements Comparator {
    private final EdgeSortContext context;

    SortKeyComparator(final EdgeSortContext context) {
        super();
        this.context = context;
    }

    @Override
    public int compare(final Object a, final Object b) {
        final Arc ae = (Arc) a;
        final Arc be = (Arc) b;

        // Arc indices address primaryKeys, flagKeys, depthKeys and secondaryFlags; nodeLevels is
        // addressed by target node index instead.
        final int am = ae.getIndex();
        final int bm = be.getIndex();
        final int ah = ArraySorter.compare(context.primaryKeys[am], context.primaryKeys[bm]);

        if (ah != 0) {
            return ah;
        } else {
            final int af = context.flagKeys[am];
            final int bf = context.flagKeys[bm];

            // Only positive values count as flags. A flagged arc precedes an unflagged one, and
            // two flagged arcs go in ascending order. Example: flags 3 and 0 give -1, flags 2 and
            // 5 give a negative result, and flags 0 and -4 both count as unflagged and fall
            // through.
            if (af > 0) {
                if (bf > 0) {
                    //Both have flags. Process in ascending order.
                    return ArraySorter.compare(af, bf);
                } else {
                    return -1;
                }
            } else if (bf > 0 ) {
                return 1;
            } else {
                final int al = context.nodeLevels[ae.getTarget().getIndex()];
                final int bl = context.nodeLevels[be.getTarget().getIndex()];

                //First ordering by the level of the target node.
                final int ac = ArraySorter.compare(al, bl);

                if (ac != 0) {
                    return ac;
                } else {
                    final int ai = ArraySorter.compare(context.depthKeys[am], context.depthKeys[bm]);

                    if (ai != 0) {
                        return ai;
                    } else {
                        //Tie breaks are still ordered by the auxiliary flags.
                        final int aa = context.secondaryFlags[am];
                        final int ba = context.secondaryFlags[bm];

                        // Same flag rule as flagKeys; arcs that are also equal here return 0.
                        if (aa > 0) {
                            //A is flagged.
                            if (ba > 0) {
                                //Both are flagged.
                                //Process in ascending order.
                                return ArraySorter.compare(aa, ba);
                            } else {
                                return -1;
                            }
                        } else if (ba > 0) {
                            return 1;
                        } else {
                            //Neither are flagged. Tie!
                            return 0;
                        }
                    }
                }
            }
        }
    }
}
