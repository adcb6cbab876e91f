package app.graph.route;

import app.geom.PairListener;

/**
 * Takes the pairs of boxes the sweep of the chain placement finds (ListSorter.sort) and measures
 * each option of the pair against the other box (Candidate.measure).
 */
class ArcOrder implements PairListener {
    public void accept(Object first, Object second) {
        Candidate.measure((Candidate) first, (Candidate) second);
        Candidate.measure((Candidate) second, (Candidate) first);
    }
}
