/*
 * Runs the core layout through the delegating base first. Then, when a placement context is
 * enabled and has a result, a second layout covers only the edges that result flags. That pass
 * marks every vertex of those edges in a node map and publishes the map under the user-data key.
 * It then runs the configured layouter, removes the key, and restores any earlier attributes. By
 * default the layouter is a ComponentStage set to keep positions, skip starting from scratch,
 * account for labels and act only on elements selected under that same key.
 */
package app.graph.route2;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.NodeMap;
import app.layout2.CoreLayouter;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;
import route.planner.ComponentStage;

class SelectionLayouter extends DelegatingLayouter {

    /**
     * The constructor hands this value to the ComponentStage as its selection key, so changing it
     * later through setUserData does not update the stage; the two must match for the marked
     * vertices to be seen.
     */
    private Object userData = Layer.SELECTION_KEY;


    private CoreLayouter layouter;

    private PartitionContext placement;

    public SelectionLayouter() {
        ComponentStage cl = new ComponentStage();
        cl.setKeepPositions(true);
        cl.setFromScratch(false);
        cl.setLabelAware(true);
        cl.setSelectionOnly(true);
        cl.setSelectionKey(userData);
        layouter = cl;
    }

    public PartitionContext getPlacement() {
        return placement;
    }

    public void setPlacement(PartitionContext placement) {
        this.placement = placement;
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public CoreLayouter getLayouter() {
        return layouter;
    }

    public void setLayouter(CoreLayouter layouter) {
        this.layouter = layouter;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        layoutCore(graph);
        if (placement != null && placement.isEnabled()) {
            Attributes changeHint = placement.getResult();
            if (changeHint != null) {
                layoutSelected(graph, changeHint);
            }
        }
    }


    /**
     * Marks the vertices of all hinted edges and runs the core layouter on them, restoring the
     * previous data registered under the user data key afterwards.
     */
    private void layoutSelected(LayoutGraph graph, Attributes changeHint) {
        if (layouter == null) {
            return;
        }
        boolean selected = false;
        NodeMap spoofNodeLayout = IntMaps.newIndexedMap();
        for (ArcIterator ai = graph.edges(); ai.ok(); ) {
            Arc curr = ai.arc();
            boolean xor = changeHint.getBool(curr);
            if (xor) {
                for (Vertex v : graph.getEdgeArray(curr)) {
                    spoofNodeLayout.setBool(v, true);
                    selected = true;
                }
            }
            ai.next();
        }
        // Reached only if at least one hinted edge had a vertex, so with no marked vertices the
        // layouter does not run.
        if (selected) {
            Attributes oldData = null;
            if (this.userData != null) {
                oldData = graph.getAttributes(this.userData);
                graph.setAttributes(this.userData, spoofNodeLayout);
            }
            layouter.doLayout(graph);
            // Removing the key first ensures the temporary map does not stay registered when there
            // was no earlier data to put back.
            graph.removeAttributes(userData);
            if (oldData != null) {
                graph.setAttributes(this.userData, oldData);
            }
        }
    }
}
