/*
 * An edge stage that runs the inherited edge layout with the graph's KEY attribute taken off, then
 * puts back any earlier value. The metrics constructor argument is not stored.
 */
package mirira;

import app.graph.Attributes;
import app.graph.IntMap;
import app.layout2.EdgeStage;
import app.layout2.LayoutGraph;

class ConstrainedLayouter extends EdgeStage {
    private ConstrainedLayouter() {
    }

    // Runs the stage without the KEY attribute and restores it afterwards.
    protected int layout(LayoutGraph g, IntMap edgeMap) {
        Attributes attrs = g.getAttribute(KEY);
        g.removeAttribute(KEY);
        int result = super.layout(g, edgeMap);
        if (attrs != null) {
            g.setAttribute(KEY, attrs);
        }

        return result;
    }

    ConstrainedLayouter(LeftLayoutMetrics metrics) {
        this();
    }
}
