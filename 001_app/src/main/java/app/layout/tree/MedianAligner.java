package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.List;

class MedianAligner extends PlacementStrategy {
    protected void place(SubtreeResult subtree, List results, Rectangle2D pRect, double sibBorder) {
        // we use the center of the median result, or the average
        // of the two middle ones, for shifting the parents pos
        double medianPos;
        // An empty list takes this branch and fails on get(0), so results must not be empty. For
        // example, centers 0, 10, 20, 30 pick indices 2 and 1 and give 15.
        if (results.size() % 2 == 0) {
            SubtreeResult sr1 = (SubtreeResult) results.get(results.size() / 2);
            SubtreeResult sr2 = (SubtreeResult) results.get(results.size() / 2 - 1);
            medianPos = 0.5 * (sr1.getConnectorX() + sr2.getConnectorX());
        } else {
            SubtreeResult sr = (SubtreeResult) results.get(results.size() / 2);
            medianPos = sr.getConnectorX();
        }
        Rectangle2D sb = subtree.getBounds();
        double shift = -sb.getCenterX() + medianPos;
        subtree.move(shift, 0);
    }
}
