/*
 * Copy factory that duplicates nodes and edges between layout graphs together with their geometry
 * and labels, and passes other graphs to a shared GraphFactory. Node copies get the source's size
 * and location, and edge copies get the end points and every bend point in order. Labels are
 * copied only when the target is a DefaultGraph, which createGraph itself returns.
 */
package app.layout2;

import java.util.Map;

import app.config.CopyFactory;
import app.geom.Distance;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.GraphFactory;
import app.graph.Node;

public class GraphCopier
    implements CopyFactory
{

    /**
     * Shared fallback used whenever the element's own graph is not a LayoutGraph.
     */
    private static final CopyFactory defaultCopier = new GraphFactory();

    public Node createNode(Graph graph, Node node)
    {
        Graph sourceGraph = node.getGraph();
        // Only the source node's graph is checked; when it passes, the target graph is cast to
        // LayoutGraph too, so it must be one.
        if(sourceGraph instanceof LayoutGraph)
        {
            LayoutGraph sourceLayoutGraph = (LayoutGraph)sourceGraph;
            NodeLayout sourceLayout = sourceLayoutGraph.getNodeLayout(node);
            Node copy = graph.createNode();
            LayoutGraph targetLayoutGraph = (LayoutGraph)graph;
            NodeLayout copyLayout = targetLayoutGraph.getNodeLayout(copy);
            copyLayout.setSize(sourceLayout.getWidth(), sourceLayout.getHeight());
            copyLayout.setLocation(sourceLayout.getX(), sourceLayout.getY());
            copyNodeLabels(sourceLayoutGraph, node, targetLayoutGraph, copy);
            return copy;
        } else
        {
            return defaultCopier.createNode(graph, node);
        }
    }

    /**
     * Builds one NodeLabel per label of the source node and assigns the whole array in one call;
     * other target graphs get no labels.
     */
    protected void copyNodeLabels(LayoutGraph sourceGraph, Node sourceNode, LayoutGraph targetGraph, Node targetNode)
    {
        int guard = LayoutGraph.flag;
        if(targetGraph instanceof DefaultGraph)
        {
            GraphSource labels[] = sourceGraph.getChildNodes(sourceNode);
            DefaultGraph defaultgraph = (DefaultGraph)targetGraph;
            GraphSource copies[] = new GraphSource[labels.length];
            for(int i = 0; i < labels.length; i++)
            {
                copies[i] = copyLabel(labels[i]);
                if(guard!=0) break;
            }
            if(guard!=0) return;
            defaultgraph.setElements(targetNode, copies);
        }
    }

    /**
     * The new label receives the source's outline as its strategy, plus its user data and label
     * model.
     */
    protected GraphSource copyLabel(GraphSource nodelabel)
    {
        NodeLabel copy = new NodeLabel();
        copy.setStrategy(nodelabel.getOutline());
        copy.setUserData(nodelabel.getUserData());
        copy.setLabelModel(nodelabel.getLabelModel());
        return copy;
    }

    /**
     * The end nodes are passed in and must already belong to the target graph.
     */
    public Arc createEdge(Graph graph, Node source, Node target, Arc arc)
    {
        int guard = LayoutGraph.flag;
        Graph sourceGraph = arc.getGraph();
        if(sourceGraph instanceof LayoutGraph)
        {
            LayoutGraph targetLayoutGraph = (LayoutGraph)graph;
            Arc copy = targetLayoutGraph.createEdge(source, target);
            Polyline copyLayout = targetLayoutGraph.getEdgeLayout(copy);
            LayoutGraph sourceLayoutGraph = (LayoutGraph)sourceGraph;
            Polyline sourceLayout = sourceLayoutGraph.getEdgeLayout(arc);
            // End points are set before bends are added, and bends are appended in source order.
            copyLayout.setSourcePoint(sourceLayout.getSourcePoint());
            copyLayout.setTargetPoint(sourceLayout.getTargetPoint());
            for(int i = 0; i < sourceLayout.pointCount(); i++)
            {
                Distance point = sourceLayout.getPoint(i);
                copyLayout.addPoint(point.getX(), point.getY());
                if(guard!=0) break;
            }
            if(guard!=0) return copy;
            copyEdgeBends(sourceLayoutGraph, arc, targetLayoutGraph, copy);
            return copy;
        } else
        {
            return defaultCopier.createEdge(graph, source, target, arc);
        }
    }

    /**
     * Same as copyNodeLabels, but for the edge's Vertex items, which become EdgeLabel objects.
     */
    protected void copyEdgeBends(LayoutGraph sourceGraph, Arc sourceArc, LayoutGraph targetGraph, Arc targetArc)
    {
        int guard = LayoutGraph.flag;
        if(targetGraph instanceof DefaultGraph)
        {
            Vertex bends[] = sourceGraph.getEdgeArray(sourceArc);
            DefaultGraph defaultgraph = (DefaultGraph)targetGraph;
            Vertex copies[] = new Vertex[bends.length];
            for(int i = 0; i < bends.length; i++)
            {
                copies[i] = copyBend(bends[i]);
                if(guard!=0) break;
            }
            if(guard!=0) return;
            defaultgraph.setMembers(targetArc, copies);
        }
    }

    /**
     * Carries over the label strategy, user data, placement and label model.
     */
    protected Vertex copyBend(Vertex vertex)
    {
        EdgeLabel copy = new EdgeLabel();
        copy.setLabelStrategy(vertex.getLabelStrategy());
        copy.setUserData(vertex.getUserData());
        copy.setPlacement(vertex.getPlacement());
        copy.setLabelModel(vertex.getLabelModel());
        return copy;
    }

    /**
     * Nothing needs doing before or after a copy.
     */
    public void afterCopy(Graph graph, Graph graph1, Map map, Map map1)
    {
    }

    public void beforeCopy(Graph graph, Graph graph1)
    {
    }

    /**
     * Returning a DefaultGraph means copies made through this factory get their labels copied.
     */
    public Graph createGraph()
    {
        return new DefaultGraph();
    }
}
