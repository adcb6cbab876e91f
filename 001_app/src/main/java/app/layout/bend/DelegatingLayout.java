/*
 * Runs the inherited core layout and, for graphs that GroupingTree does not accept, follows it
 * with a GroupWiseStage pass.
 */
package app.layout.bend;

import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.routing.GroupingTree;
import app.layout2.routing.GroupWiseStage;

final class DelegatingLayout extends DelegatingLayouter
{
    private DelegatingLayout() {}

    public boolean canLayout(LayoutGraph graph)
    {
        return super.canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph)
    {
        super.layoutCore(graph);
        if (!GroupingTree.isApplicable(graph)) new GroupWiseStage().doLayout(graph);
    }

    /**
     * The only non-private constructor; the EmptyMarker argument is ignored.
     */
    DelegatingLayout(EmptyMarker marker)
    {
        this();
    }
}
