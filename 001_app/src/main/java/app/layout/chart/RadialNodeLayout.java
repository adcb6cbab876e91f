/*
 * Wraps a core layouter so that it sees every node as a larger square centred on that node.
 * doLayout saves each node's width and height in a flat array, then grows each node and runs the
 * delegate. Afterwards it shrinks each node back around whatever centre the delegate chose. Until
 * setCoreLayouter supplies a delegate, doLayout leaves the graph untouched.
 */
package app.layout.chart;

import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.CoreLayouterHolder;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.chart.ChartLayoutConfig;

public final class RadialNodeLayout implements CoreLayouterHolder {
    private CoreLayouter delegate;
    
    private final ChartLayoutConfig settings;
   
    public RadialNodeLayout(final ChartLayoutConfig settings) {
        this.settings = settings;
    }
    
    public boolean canLayout(final LayoutGraph graph) {
        // With no delegate set, any graph is reported as layoutable.
        return delegate == null || delegate.canLayout(graph);
    }
    
    public void doLayout(final LayoutGraph graph) {
        final CoreLayouter coreLayouter = getCoreLayouter();
        if (coreLayouter != null) {
            NodeLayout r;
            NodeIterator nc;
            // Width and height for node index i are stored at 2i and 2i+1, so node indices must
            // stay below nodeCount.
            final double[] saved = new double[graph.nodeCount() * 2];
            for (nc = graph.nodes(); nc.ok(); nc.next()) {
                int j = nc.node().index() << 1;
                r = graph.getNodeLayout(nc.node());
                saved[j] = r.getWidth();
                saved[j + 1] = r.getHeight();
    
                // The side is the node's diagonal plus 2.5 times the minimal distance. For
                // example, a 30x40 node with distance 4 becomes a 60x60 square (50 + 10), which
                // contains the whole node with a margin.
                double radius = Math.sqrt(r.getWidth() * r.getWidth() + r.getHeight() * r.getHeight()) + settings.getMinimalDistance() * 2.5;
                double centerX = r.getX() + 0.5 * r.getWidth();
                double centerY = r.getY() + 0.5 * r.getHeight();
                r.setSize(radius, radius);
                r.setLocation(centerX - radius * 0.5, centerY - radius * 0.5);
            }
    
            coreLayouter.doLayout(graph);
            
            for (nc = graph.nodes(); nc.ok(); nc.next()) {
                int j = nc.node().index() << 1;
                r = graph.getNodeLayout(nc.node());
                double centerX = r.getX() + 0.5 * r.getWidth();
                double centerY = r.getY() + 0.5 * r.getHeight();
                // The centre comes from the enlarged box the delegate moved, so the node keeps the
                // delegate's placement but gets its saved size back.
                r.setSize(saved[j], saved[j + 1]);
                r.setLocation(centerX - saved[j] * 0.5, centerY - saved[j + 1] * 0.5);
            }
        }
    }
    
    public CoreLayouter getCoreLayouter() {
        return delegate;
    }
    
    public void setCoreLayouter(final CoreLayouter clayouter) {
        this.delegate = clayouter;
    }
}
