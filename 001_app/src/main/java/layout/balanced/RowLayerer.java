/*
 * Lets a layer strategy fill a node-to-layer map, then turns that map into one bundle of nodes per
 * layer. The strategy receives sourceKey, the owner's layer and node distances, and six data
 * providers taken from the owner's data. As a core layouter it accepts every graph and hands
 * doLayout back to the owner's arrange method, while applyLayout does nothing.
 */
package layout.balanced;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;

/**
 * Layerer that delegates the layer assignment to a layer strategy and groups
 * the nodes into one bundle per layer.
 */
final class RowLayerer extends LayererBase implements CoreLayouter
{
    LayerStrategy layerer;
    /**
     * Passed first to the strategy; it stays null unless it is set from within this package.
     */
    Object sourceKey;
    private final HierarchicLayerer owner;
    
    public RowLayerer(HierarchicLayerer owner, LayerStrategy layerer)
    {
        super(owner);
        this.owner = owner;
        this.layerer=layerer;
    }
    
    public Bundle[] assignLayers(LayoutGraph graph, IntMap layerMap, int layerCount)
    {
        layerer.layer(sourceKey, graph, layerMap, layerCount, owner.getLayerDistance(), owner.getNodeDistance(),
                    HierarchicLayerer.dataOf(this.owner).getDataProvider(CoreLayouter.ORIENTATION_KEY),
                    HierarchicLayerer.dataOf(this.owner).getDataProvider(CoreLayouter.PRIORITY_KEY),
                    HierarchicLayerer.dataOf(this.owner).getDataProvider(LayoutKeys.LAYER_KEY),
                    HierarchicLayerer.dataOf(this.owner).getDataProvider(LayoutKeys.ROW_KEY),
                    HierarchicLayerer.dataOf(this.owner).getDataProvider(LayoutKeys.SECTION_KEY),
                    HierarchicLayerer.dataOf(this.owner).getDataProvider(LayoutKeys.SOURCE_KEY));
        
        // A bundle exists for every layer index below layerCount, so layers the strategy leaves
        // empty still get an empty bundle.
        Bundle[] result = new Bundle[layerCount];
        for (int i = 0; i<result.length; i++)
            result[i]= new Bundle();
        for (NodeIterator nit = graph.nodeCursor(); nit.valid(); nit.next())
        {
           // Every layer the strategy assigns must lie in 0 to layerCount - 1, otherwise this
           // index throws.
           result[layerMap.getInt(nit.node())].add(nit.node());   
           
        }
        return result;
    }
    
    public void applyLayout(LayoutGraph graph, Bundle[] bundles, Attributes pathData)
    {}
    
    
    public boolean canLayout(LayoutGraph graph)
    {
        return true;
    }
    
    public void doLayout(LayoutGraph graph)
    {
        owner.arrange(graph);
    }
}
