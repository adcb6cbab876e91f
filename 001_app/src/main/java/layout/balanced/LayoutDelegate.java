/*
 * Adapts a HierarchicLayerer to CoreLayouter: canLayout asks the layerer's accepts method, and
 * doLayout passes the graph to its arrange method.
 */
package layout.balanced;

import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

class LayoutDelegate implements CoreLayouter {

    private final HierarchicLayerer layerer;

    LayoutDelegate(HierarchicLayerer layerer) {
        this.layerer = layerer;
    }

    public boolean canLayout(LayoutGraph graph) {
        return this.layerer.accepts(graph);
    }

    public void doLayout(LayoutGraph graph) {
        this.layerer.arrange(graph);
    }

}
