package app.layout2;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import app.config.CopyFactory;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.SequenceView;
import app.geom.Distance;
import app.geom.DoubleRect;

/**
 * A mutable, layout-oriented graph model that mirrors an input graph.
 *
 * <p>This class keeps a regular graph structure together with layout-specific
 * attributes such as geometry, labels, and link bookkeeping. It can be synced
 * with a source graph, updated incrementally, and then used by layout engines
 * to compute placements. After layout, its geometry can be written back to the
 * source graph.</p>
 */
public class GraphModelBuilder extends LayoutGraph
{
        private IntMap nodeStyles;
        private CapacityMap edgeStyles;
        private IntMap nodePorts;
        private CapacityMap edgePorts;
        private Map portNodes = new HashMap();
        private Map edgePortEdges = new HashMap();
        private IntMap nodeTargets;
        private CapacityMap edgeTargets;
        private Map origEdgePorts;
        private Map origPorts;
        private Map itemByObject;
        private DrawableSource adapter;
        private SequenceView source;
        private static final Object nodeTargetClass;
        private static final Object edgeTargetClass;

    public GraphModelBuilder(LayoutGraph layout)
    {
        this (layout, layout);
    }

    public GraphModelBuilder(SequenceView layout, DrawableSource adapter)
    {
        this (layout, adapter, true);
    }

        /**
     * Creates a graph model for the given source graph.
     *
     * @param source the graph to mirror
     * @param adapter the adapter used to translate source geometry into layout data
     */
    GraphModelBuilder(SequenceView source, DrawableSource adapter, boolean base)
    {
        // Both maps must be assigned before addNodes runs, because addNode reads the adapter and
        // writes into these maps.
        this.source = source;
        this.adapter = adapter;
        nodeStyles = newIntMap();
        nodePorts = newIntMap();
        edgeStyles = newCapacityMap();
        edgePorts = newCapacityMap();
        nodeTargets = newIntMap();
        edgeTargets = newCapacityMap();
        origEdgePorts = new HashMap();
        origPorts = new HashMap();
        itemByObject = new HashMap();
        // Nodes are added before edges because addEdge finds its end nodes through itemByObject;
        // an edge whose end is not yet mirrored would get a null endpoint.
        addNodes(source);
        addEdges(source);
        // When base is false the attributes of the source graph are not wrapped, so this model
        // exposes only its own node and edge style keys.
        if (base)
        {
            registerListeners();
        }
    }

    private void registerListeners()
    {
        // Wrapping runs first so that the NODE_KEY and EDGE_KEY wrappers set just below replace
        // any generic wrapper installed for those keys.
        wrapElements(source);     
        Attributes nodeAttributes = source.find(CoreLayouter.NODE_KEY);
        setAttribute(CoreLayouter.NODE_KEY, new FilteredNodeMap(this, nodeAttributes));
        Attributes edgeAttributes = source.find(CoreLayouter.EDGE_KEY);
        setAttribute(CoreLayouter.EDGE_KEY, new FilteredEdgeMap(this, edgeAttributes));
    }

    private void wrapElements(SequenceView source)
    {
        // Each source attribute is re-exposed on this model under the same key, wrapped so that
        // lookups by model element reach the source-side map.
        Object[] keys = source.snapshot();
        for (int i = 0; i < keys.length; i++)
        {
            Attributes attr = source.find(keys[i]);
            // An exact class match is used rather than instanceof, so only the plain map types
            // made by GraphImpl get the typed adapters; subclasses fall through to the generic
            // wrappers.
            if (attr.getClass() == nodeTargetClass)
            {
                setAttribute(
                    keys[i], 
                    new DelegatingSetter(this, attr));
                continue;
            }
            if (attr.getClass() == edgeTargetClass)
            {
                setAttribute(
                    keys[i], 
                    new DelegatingSetter(this, attr));
                continue;
            }
            if (attr instanceof DataAccessor)
            {
                setAttribute(keys[i], new DelegatingSetter(this, attr));
            }
            else
            {
                setAttribute(keys[i], new BaseSetter(this, attr));
            }
        }
    }

    

    static { 
        // This builds a throwaway graph only to learn the concrete classes GraphImpl uses for its
        // node and edge maps; both maps are disposed at once.
        Graph graph = new Graph();
        IntMap target = graph.newIntMap();
        nodeTargetClass = target.getClass();
        graph.disposeIntMap(target);
        CapacityMap target2 = graph.newCapacityMap();
        edgeTargetClass = target2.getClass();
        graph.disposeCapacityMap(target2);
    }

    private void addEdges(SequenceView source)
    {
        for (Iterator it = source.reverseIterator(); it.hasNext(); )
        {
            addEdge(it.next());
        }
    }

        /**
     * Adds an edge and its labels to the graph.
     *
     * @param edge the edge descriptor to add
     * @return the created layout edge
     */
    public Arc addEdge(Object edge)
    {

        // Both end nodes must already be mirrored in itemByObject; otherwise createEdge receives
        // null for that end.
        Object sourceTarget = source.resolve(edge);
        Node sourceObject = (Node)itemByObject.get(sourceTarget);
        Object targetTarget = source.unwrap(edge);
        Node targetNode = (Node)itemByObject.get(targetTarget);
        Arc graphEdge = 
            createEdge(
                sourceObject, 
                targetNode
                );
        // The edge is recorded both ways, model to source in edgeTargets and source to model in
        // itemByObject, which sync and writeBack rely on.
        edgeTargets.set(graphEdge, edge);
        itemByObject.put(edge, graphEdge);

        edgeStyles.set(graphEdge, new PointList(
                  adapter.edgePointsOf(edge)));

        // Each source label is copied into a fresh EdgeLabel with its own bounds rectangle, so
        // layout can move the copy without touching the source until writeBack.
        Vertex[] labels = adapter.edgeArrayOf(edge);
        Vertex[] target = new Vertex[labels.length];
        for (int k = 0; k < target.length; k++)
        {
            EdgeLabel l = new EdgeLabel();
            l.setLabelModel(new DoubleRect(labels[k].getLabelModel()));
            l.setUserData(labels[k].getUserData());
            l.setLabelStrategy(labels[k].getLabelStrategy());
            l.setPlacement(labels[k].getPlacement());
            target[k] = l;
            edgePortEdges.put(target[k], 
                graphEdge);
            // origEdgePorts maps each copy back to its source label so writeBack knows where to
            // copy bounds and user data.
            origEdgePorts.put(target[k], labels[k]);
        }
        edgePorts.set(graphEdge, target);

        return graphEdge;
    }

        protected CopyFactory createRenderer()
    {
        return new LayoutHooksAdapter(this);
    }

    private void addNodes(SequenceView source)
    {
        for (Iterator it = source.iterator(); it.hasNext(); )
        {
            addNode(it.next());
        }
    }

    public Node addNode(Object object)
    {
        Node node = createNode();
        // itemByObject is shared by nodes and edges, so one source object must never be both a
        // node and an edge.
        itemByObject.put(object, node);

        nodeTargets.set(node, object);

        nodeStyles.set(node, new Bounds(
                           adapter.nodeBoxOf(object)));

        GraphSource[] labels = adapter.childNodesOf(object);
        GraphSource[] target = new GraphSource[labels.length];
        for (int k = 0; k < target.length; k++)
        {
            // As with edge labels, the bounds are copied so that layout works on a private
            // rectangle.
            NodeLabel l = new NodeLabel();
            l.setLabelModel(new DoubleRect(labels[k].getLabelModel()));
            l.setUserData(labels[k].getUserData());
            l.setStrategy(labels[k].getOutline());
            target[k] = l;
            portNodes.put(target[k], node);
            origPorts.put(target[k], labels[k]);
        }
        nodePorts.set(node, target);

        return node;
    }

        /**
     * Synchronizes the model with the current state of the source graph.
     */
    public void sync()
    {
        // Nodes are synced first so that edges added afterwards can find their end nodes.
        syncNodes();
        syncEdges();
    }

    private void syncEdges()
    {
        // The set holds every source edge, so the removal test below checks membership in the
        // source graph.
        Collection sourceEdges = new HashSet();
        for (Iterator it = source.reverseIterator(); it.hasNext(); )
        {
            sourceEdges.add(it.next());
        }
        
        for (ArcIterator eIt = edges(); eIt.hasNext(); eIt.next())
        {
            Arc edge = eIt.arc();
            Object target = getEdgeTarget (edge);
            // Edges whose source object has left the source graph are removed from the model.
            if (!sourceEdges.contains(target))
            {
                removeEdge(edge);
            }
        }
        for (Iterator it = sourceEdges.iterator(); it.hasNext(); )
        {
            Object sourceEdge = it.next();
            Arc edge = getEdgeFor(sourceEdge);
            // A null source marks an edge that was removed from the model but is still in
            // itemByObject, so it is added again as a fresh edge.
            if (edge == null || edge.getSource() == null)
            {
                addEdge(sourceEdge);
            }
        }
    }

    private void syncNodes()
    {
        Collection sourceNodes = new HashSet();
        for (Iterator it = source.iterator(); it.hasNext(); )
        {
            sourceNodes.add(it.next());
        }
        
        for (NodeIterator nIt = nodes(); nIt.hasNext(); nIt.next())
        {
            Node node = nIt.node();
            Object target = getNodeTarget (node);
            if (!sourceNodes.contains(target))
            {
                removeNode(node);
            }
        }
        for (Iterator it = sourceNodes.iterator(); it.hasNext(); )
        {
            Object sourceNode = it.next();
            Node node = getNodeFor(sourceNode);
            // A node whose getGraph is null was removed earlier; it is mirrored again rather than
            // reused.
            if (node == null || node.getGraph() == null)
            {
                addNode(sourceNode);
            }
        }
    }

        /**
     * Returns the layout style for a node, creating it if necessary.
     *
     * @param forNode the node whose layout style is needed
     * @return the node layout metrics
     */
    public NodeLayout getNodeBox(Node forNode)
    {
        NodeLayout result =
            (NodeLayout)nodeStyles.get(forNode);
        // A missing style is created on demand and stored, so later calls return the same
        // instance.
        if (result == null)
        {
            result = new Bounds();
            nodeStyles.set(forNode, result);
        }
        return result;
    }

        /**
     * Returns the layout style for an edge, creating it if necessary.
     *
     * @param forEdge the edge whose layout style is needed
     * @return the polyline layout data
     */
    public Polyline getEdgePoints(Arc forEdge)
    {
        Polyline result =
            (Polyline)edgeStyles.get(forEdge);
        if (result == null)
        {
            result = new PointList();
            edgeStyles.set(forEdge, result);
        }
        return result;
    }

        /**
     * Returns the port labels on a node, creating an empty array if needed.
     *
     * @param n the node whose ports are needed
     * @return the node ports
     */
    public GraphSource[] getChildNodes(Node n)
    {
        GraphSource[] result =
            (GraphSource[])nodePorts.get(n);
        if (result == null)
        {
            // An empty array is stored so callers never see null; writeBack's null checks on ports
            // therefore never trigger.
            result = new GraphSource[0];
            nodePorts.set(n, result);
        }
        return result;
    }

        /**
     * Returns the port labels on an edge, creating an empty array if needed.
     *
     * @param e the edge whose ports are needed
     * @return the edge ports
     */
    public Vertex[] getEdgeArray(Arc e)
    {
        Vertex[] result =
            (Vertex[])edgePorts.get(e);
        if (result == null)
        {
            result = new Vertex[0];
            edgePorts.set(e, result);
        }
        return result;
    }

        /**
     * Returns the node that owns a port label.
     *
     * @param p the port label
     * @return the owning node
     */
    public Node toNodeRef(GraphSource p)
    {
        return (Node)portNodes.get(p);
    }

        /**
     * Returns the edge that owns an edge port label.
     *
     * @param p the edge port label
     * @return the owning edge
     */
    public Arc toEdgeRef(Vertex p)
    {
        return (Arc)edgePortEdges.get(p);
    }

    public DrawableSource createModelView()
    {
        return new ProviderAdapter(this);
    }

        /**
     * Writes computed geometry back to the source graph.
     */
    public void writeBack()
    {
        for (NodeIterator nIt = nodes(); nIt.hasNext(); nIt.next())
        {
            Node node = nIt.node();
            Object target = nodeTargets.get(node);
            // Nodes created directly on the model, not through addNode, have no source target and
            // are skipped.
            if (target == null)
            {
                continue;
            }

            // getNodeStyle never returns null because it creates a style when one is missing.
            NodeLayout lNodeLayout = getNodeBox(node);
            if (lNodeLayout != null)
            {
                NodeLayout targetLayout = adapter.nodeBoxOf(target);
                targetLayout.setLocation(lNodeLayout.getX(), lNodeLayout.getY());
                targetLayout.setSize(lNodeLayout.getWidth(), lNodeLayout.getHeight());
            }

            GraphSource[] p = getChildNodes(node);
            if (p == null)
            {
                continue;
            }
            for (int i=0; i < p.length; i++)
            {
                GraphSource lSource = 
                  (GraphSource)origPorts.get(p[i]);
                if (lSource != null)
                {
                    lSource.setUserData(p[i].getUserData());
                    lSource.setLabelModel(new DoubleRect(p[i].getLabelModel()));
                }
            }
        }
                
        for (ArcIterator eIt = edges(); eIt.hasNext(); eIt.next())
        {
            Arc edge = eIt.arc();
            Object target = edgeTargets.get(edge);
            if (target == null)
            {
                continue;
            }
            
            Polyline lEdgeStyle = getEdgePoints(edge);
            if (lEdgeStyle != null)
            {
                Polyline targetLayout = adapter.edgePointsOf(target);

                // Offset and thickness are copied whether or not the point lists match.
                targetLayout.setSourcePoint(lEdgeStyle.getSourcePoint());
                targetLayout.setTargetPoint(lEdgeStyle.getTargetPoint());

                // When the bend counts differ the target polyline is rebuilt from scratch; when
                // they match, points are updated in place, index for index.
                if (targetLayout.pointCount() != lEdgeStyle.pointCount())
                {
                    targetLayout.clear();
                    for (int i = 0; i < lEdgeStyle.pointCount(); i++)
                    {
                        Distance pt = lEdgeStyle.getPoint(i);
                        targetLayout.addPoint(pt.getX(), pt.getY());
                    }
                }
                else
                {
                    for (int i = 0; i < lEdgeStyle.pointCount(); i++)
                    {
                        Distance pt = lEdgeStyle.getPoint(i);
                        targetLayout.setPoint(i, pt.getX(), pt.getY());
                    }
                }
            }
            
            Vertex[] p = getEdgeArray(edge);
            if (p == null)
            {
                continue;
            }
            for (int i=0; i < p.length; i++)
            {
                Vertex lSource =
                   (Vertex)origEdgePorts.get(p[i]);
                if (lSource != null)
                {
                    lSource.setUserData(p[i].getUserData());
                    lSource.setLabelModel(new DoubleRect(p[i].getLabelModel()));
                }
            }
        }
    }

            /**
     * Returns the source object represented by a node.
     *
     * @param node the node to query
     * @return the source-side target for that node
     */
    public Object getNodeTarget (Node node)
    {
        return nodeTargets.get(node);
    }

    /**
     * Returns the source object represented by an edge.
     *
     * @param arc the edge to query
     * @return the source-side target for that edge
     */
    public Object getEdgeTarget (Arc arc)
    {
        return edgeTargets.get(arc);
    }

    /**
     * Returns the model node corresponding to the given source object.
     *
     * @param object the source graph object to look up
     * @return the matching node, or {@code null} if not present
     */
    public Node getNodeFor(Object object)
    {
        return (Node)itemByObject.get(object);
    }

    /**
     * Returns the model edge corresponding to the given source object.
     *
     * @param object the source graph object to look up
     * @return the matching edge, or {@code null} if not present
     */
    public Arc getEdgeFor(Object object)
    {
        return (Arc)itemByObject.get(object);
    }

        /**
     * Returns the mirrored source graph.
     *
     * @return the source graph
     */
    public SequenceView getSource()
    {
        return source;
    }

    static Map objectItemsOf(GraphModelBuilder builder)
    {
        return builder.itemByObject;
    }

    static IntMap nodeTargetsOf(GraphModelBuilder builder)
    {
        return builder.nodeTargets;
    }

    static CapacityMap edgeTargetsOf(GraphModelBuilder builder)
    {
        return builder.edgeTargets;
    }

    static Map portNodesOf(GraphModelBuilder builder)
    {
        return builder.portNodes;
    }

    static Map edgePortEdgesOf(GraphModelBuilder builder)
    {
        return builder.edgePortEdges;
    }

    static IntMap nodePortsOf(GraphModelBuilder builder)
    {
        return builder.nodePorts;
    }

    static CapacityMap edgePortsOf(GraphModelBuilder builder)
    {
        return builder.edgePorts;
    }

    public DrawableSource getAdapter()
    {
        return adapter;
    }

        protected LayoutContext createCache()
    {
        return new GraphWalker(this);
    }
}
