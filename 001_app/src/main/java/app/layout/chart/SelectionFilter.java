/*
 * Decides per arc whether it passes, using a mode byte and three boolean attribute maps given at
 * construction.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.IntMap;

class SelectionFilter extends AbstractFilter {

    private final CoreLayouter owner;
    private final byte origSOA;
    private final Attributes selOrigDP;
    private final Attributes selNodesDP;
    private final IntMap partitionDummy;

    SelectionFilter(final CoreLayouter owner, final byte origSOA, final Attributes selOrigDP, final Attributes
            selNodesDP, final IntMap partitionDummy) {
        this.owner = owner;
        this.origSOA = origSOA;
        this.selOrigDP = selOrigDP;
        this.selNodesDP = selNodesDP;
        this.partitionDummy = partitionDummy;
    }

    @Override
    public boolean getBool(final Object obj) {
        final Arc arc = (Arc) obj;

        // In mode 2 an arc must be flagged in selOrigDP to pass.
        if (origSOA == 2 && ! selOrigDP.getBool(arc)) {
            return false;
        }

        // Mode 4 keeps an arc when either end node is flagged in selNodesDP. Every other mode
        // instead drops arcs whose source is flagged in partitionDummy. In mode 2 both the
        // selOrigDP test and the partitionDummy test apply.
        if (origSOA == 4) {
            if (! selNodesDP.getBool(arc.source()) &&
                    ! selNodesDP.getBool(arc.target())) {
                return false;
            }
        } else {
            if (partitionDummy.getBool(arc.source())) {
                return false;
            }
        }
        return true;
    }

}
