/*
 * Receives candidate pairs from a sweep and decides, by the kinds of the two candidates, whether
 * they conflict: the bounds must intersect, then a kind-specific test applies. In collect-all
 * mode, chosen at construction, the owner's cache is cleared first, every conflicting pair is
 * stored in it, and the hasOneSide precondition is skipped. Otherwise the cache is only read, and
 * isChanged reports whether a conflicting pair was missing from it.
 */
package graph.layout.labels;

import app.graph.Arc;
import app.graph.Node;
import app.geom.PairListener;
import app.geom.Rect;
import app.geom.SweepInput;

class CandidateCollector implements PairListener {

    /**
     * Starts false and is only ever set to true here, never reset.
     */
    private boolean changed;
    private boolean collectAll;
    private final LabelLayout owner;

    public CandidateCollector(LabelLayout owner, boolean collectAll) {
        this.owner = owner;
        this.collectAll = collectAll;
        changed = false;
        if (collectAll) {
            LabelLayout.getCache(owner).clear();
        }
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Each branch below puts the key before asking this, so in collect-all mode a pair just stored
     * is already present. The flag therefore tracks pairs absent from a cache that an earlier pass
     * filled.
     */
    private boolean isNew(UnorderedPairKey pair) {
        return !LabelLayout.getCache(owner).containsKey(pair);
    }

    public void accept(Object a, Object b) {
        Candidate c1 = (Candidate) a;
        Candidate c2 = (Candidate) b;

        // Pairs whose bounds do not overlap are dropped before any key is built or the cache is
        // touched.
        if (!Rect.intersects(c1.getBounds(), c2.getBounds())) {
            return;
        }

        UnorderedPairKey key = new UnorderedPairKey(owner, c1, c2);

        if (c1.isLeafType() || c2.isLeafType()) {
            // Two leaf candidates conflict on overlap alone.
            if (c1.isLeafType() && c2.isLeafType()) {
                if (collectAll) {
                    LabelLayout.getCache(owner).put(key, key);
                }
                if (isNew(key)) {
                    changed = true;
                }
                return;
            }

            // A root and a leaf conflict only when canCoexist returns true for them.
            if (c1.isRootType() || c2.isRootType()) {
                Candidate root = c1.isRootType() ? c1 : c2;
                Candidate leaf = c1.isLeafType() ? c1 : c2;
                if (!LabelLayout.canCoexist(owner, root, leaf)) {
                    return;
                }
                if (collectAll) {
                    LabelLayout.getCache(owner).put(key, key);
                }
                if (isNew(key)) {
                    changed = true;
                }
                return;
            }

            // Any other partner of a leaf must carry a SweepInput edge, which is tested against
            // the leaf's bounds.
            Candidate leafCand = c1.isLeafType() ? c1 : c2;
            Candidate other = c1.isLeafType() ? c2 : c1;

            if ((LabelLayout.hasOneSide(owner, c1, c2) || collectAll)
                    && ((SweepInput) other.getEdge()).overlaps(leafCand.getBounds())) {

                if (collectAll) {
                    LabelLayout.getCache(owner).put(key, key);
                }
                if (isNew(key)) {
                    changed = true;
                }
            }
            return;
        }

        if (c1.isRootType() && c2.isRootType()) {
            // Two roots also need checkClose; here and in the branches below, hasOneSide is
            // skipped in collect-all mode.
            if ((LabelLayout.hasOneSide(owner, c1, c2) || collectAll)
                    && LabelLayout.checkClose(owner, c1, c2)) {

                if (collectAll) {
                    LabelLayout.getCache(owner).put(key, key);
                }
                if (isNew(key)) {
                    changed = true;
                }
            }
            return;
        }

        if (c1.isChildType() && c2.isChildType()) {
            // Child candidates on the same arc never conflict; for different arcs the two
            // intervals must merge to a non-null result.
            if ((Arc) c1.getData() != (Arc) c2.getData()) {
                if ((LabelLayout.hasOneSide(owner, c1, c2) || collectAll)
                        && SweepInput.merge((SweepInput) c1.getEdge(),
                        (SweepInput) c2.getEdge()) != null) {

                    if (collectAll) {
                        LabelLayout.getCache(owner).put(key, key);
                    }
                    if (isNew(key)) {
                        changed = true;
                    }
                }
            }
            return;
        }

        if ((c1.isRootType() && c2.isChildType()) || (c1.isChildType() && c2.isRootType())) {
            Node parent = (Node) (c1.isRootType() ? c1.getData() : c2.getData());
            Arc child = (Arc) (c1.isChildType() ? c1.getData() : c2.getData());
            // A child whose arc ends at the root's node is ignored; otherwise canPlace decides for
            // that node and the child's interval.
            if (child.getSource() != parent && child.getTarget() != parent) {
                if (LabelLayout.hasOneSide(owner, c1, c2) || collectAll) {
                    SweepInput interval = (SweepInput) (c1.isChildType() ? c1.getEdge() : c2.getEdge());
                    if (LabelLayout.canPlace(owner, parent, interval)) {
                        if (collectAll) {
                            LabelLayout.getCache(owner).put(key, key);
                        }
                        if (isNew(key)) {
                            changed = true;
                        }
                    }
                }
            }
        }
    }
}
