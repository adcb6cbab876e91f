/*
 * Orders edges by how their source side relates to their target side, reading both sides from the
 * shared EdgeLayoutContext.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Arc;
import java.util.Comparator;

final class EdgeSideComparator implements Comparator {
    private final int[] sideRank;
    private final EdgeLayoutContext context;

    private EdgeSideComparator(final EdgeLayoutContext context) {
        this.context = context;
        sideRank = new int[]{0, 0, 1, 0};
    }

    public int compare(final Object o1, final Object o2) {
        final int src1;
        final int tgt1;
        final int src2;
        final int tgt2;
        int type1;
        int type2;
        src1 = context.sideOf((Arc) o1, true);
        src2 = context.sideOf((Arc) o2, true);
        tgt1 = context.sideOf((Arc) o1, false);
        tgt2 = context.sideOf((Arc) o2, false);
        // type is the target side minus the source side, modulo 4. Source 1 and target 3 give (4 +
        // 2) & 3 = 2; source 0 and target 1 give 1.
        type1 = ((4 + tgt1 - src1) & 3);
        type2 = ((4 + tgt2 - src2) & 3);
        if (type1 == 2 && type2 == 2) {
            final int c1 = Math.min(src1, tgt1);
            final int c2 = Math.min(src2, tgt2);
            return ArraySorter.compare(c2, c1);
        }
        // sideRank gives type 2 rank 1 and every other type rank 0; equal ranks fall back to
        // comparing source sides.
        int c1 = sideRank[type1];
        int c2 = sideRank[type2];
        if (c1 == c2) {
            return ArraySorter.compare(src1, src2);
        }
        return ArraySorter.compare(c1, c2);
    }
}
