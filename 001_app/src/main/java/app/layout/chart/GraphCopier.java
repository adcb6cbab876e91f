/*
 * Copies a source LayoutGraph's edges into a target graph, merging nodes that share a center
 * position. copy calls init, walks the source edges and passes both endpoints through
 * copyNodeWithMapping; reset then releases the node map, and the returned list holds the edges
 * created. Positions listed in sourceToTarget tie the copy to existing target nodes. A degree-1
 * node is replaced by its mapped node, while other nodes get a link edge to it. Ends replaced this
 * way receive the source center as edge offset, and can also store mapped values through two edge
 * data accessors.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.DataAccessor;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import java.util.HashMap;
import java.util.Map;

class GraphCopier
{
    private LayoutGraph sourceGraph;
    private LayoutGraph targetGraph;
    private Map sourceToTarget;
    /**
     * Maps a source center position to its target copy; copyNode and copyNodeWithMapping share it,
     * so nodes with equal centers become one target node.
     */
    private final Map copiedNodes = new HashMap();
    /**
     * Marks target nodes that stood in for degree-1 source nodes; copy reads it to choose which
     * edge ends get offsets.
     */
    private IntMap copyFlags;
    private NodeMap pendingMapping;
    /**
     * Collects the edges created, including link edges to mapped nodes; init makes a new list per
     * call, so a list returned earlier is not reused.
     */
    private NodeList copiedEdges;

    private GraphCopier()
    {
    }

    private void init(LayoutGraph target, LayoutGraph source, Map sourceToTarget)
    {
        this.sourceGraph = source;
        this.targetGraph = target;
        this.sourceToTarget = sourceToTarget;
        this.copiedEdges = new NodeList();
        // The flag map belongs to the target graph because it is read for target nodes and
        // disposed through targetGraph in reset.
        this.copyFlags = target.createNodeMap();
        this.pendingMapping = null;
    }

    private void reset()
    {
        copiedNodes.clear();
        // Disposal must come before targetGraph is set to null below, since it goes through that
        // graph.
        targetGraph.disposeMap(copyFlags);
        pendingMapping = null;
        sourceGraph = null;
        targetGraph = null;
        sourceToTarget = null;
    }

    NodeList copy(LayoutGraph target, LayoutGraph source, Map sourceToTarget, Map mapping)
    {
        int flag = RoutingFlags.FLAG;

        init(target, source, sourceToTarget);

        DataAccessor sourceAttributeGA;
        DataAccessor targetAttributeGA;

        // The accessors are used only when both attributes are DataAccessors and RoutingFlags.FLAG
        // is 0; otherwise offsets are set without stored values.
        if (targetGraph.getAttribute(LayoutAdjustment.PAPER_SIZE) instanceof DataAccessor
            && targetGraph.getAttribute(LayoutAdjustment.GRAPH_MARGIN) instanceof DataAccessor)
        {
            sourceAttributeGA = (DataAccessor) targetGraph.getAttribute(LayoutAdjustment.PAPER_SIZE);
            targetAttributeGA = (DataAccessor) targetGraph.getAttribute(LayoutAdjustment.GRAPH_MARGIN);

            if (flag != 0)
            {
                sourceAttributeGA = null;
                targetAttributeGA = null;
            }
        }
        else
        {
            sourceAttributeGA = null;
            targetAttributeGA = null;
        }

        for (ArcIterator iter1 = sourceGraph.edgeIterator(); iter1.hasCurrent(); iter1.next())
        {
            Arc edge = iter1.getNode();
            Node newSource = copyNodeWithMapping(edge.getSource());
            Node newTarget = copyNodeWithMapping(edge.getTarget());
            Arc newEdge = targetGraph.createEdge(newSource, newTarget);

            copiedEdges.add(newEdge);

            if (flag != 0)
                return copiedEdges;

                // copyFlags is set only in the degree-1 branch of copyNodeWithMapping, so only
                // such ends take the source center as offset.
                if (copyFlags.getBool(newSource))
                {
                    Distance sourceOffset = sourceGraph.getCenter(edge.getSource());
                    targetGraph.setSourceOffset(newEdge, sourceOffset);

                    if (mapping != null && sourceAttributeGA != null)
                        sourceAttributeGA.set(newEdge, mapping.get(sourceOffset));
                }

                if (copyFlags.getBool(newTarget))
                {
                    Distance targetOffset = sourceGraph.getCenter(edge.getTarget());
                    targetGraph.setTargetOffset(newEdge, targetOffset);

                    if (mapping != null && targetAttributeGA != null)
                        targetAttributeGA.set(newEdge, mapping.get(targetOffset));
                }
        }

        reset();

        return copiedEdges;
    }

    private Node copyNodeWithMapping(Node source)
    {
        Distance sourcePosition = sourceGraph.getCenter(source);

        if (sourceToTarget != null && sourceToTarget.containsKey(sourcePosition))
        {
            // A degree-1 node maps straight onto the existing target node and is flagged, with no
            // new node or link edge.
            if (source.getDegree() == 1)
            {
                Node result = (Node) sourceToTarget.get(sourcePosition);
                copyFlags.setBool(result, true);

                return result;
            }

            // Checking the cache first gives a mapped node of higher degree one copy and one link
            // edge, however many edges touch it.
            if (copiedNodes.containsKey(sourcePosition))
                return (Node) copiedNodes.get(sourcePosition);

            Node newNode = copyNode(source);
            Node mapped = (Node) sourceToTarget.get(sourcePosition);
            // The link runs from the copy to the mapped node, with the shared position as its
            // target offset.
            Arc newEdge = targetGraph.createEdge(newNode, mapped);

            targetGraph.setTargetOffset(newEdge, sourcePosition);
            copiedEdges.add(newEdge);

            return newNode;
        }

        return copyNode(source);
    }

    private Node copyNode(Node source)
    {
        Distance sourcePosition = sourceGraph.getCenter(source);

        // Nodes whose centers are equal as map keys collapse into one target node, e.g. two source
        // nodes both at (3, 4) give one.
        if (copiedNodes.containsKey(sourcePosition))
            return (Node) copiedNodes.get(sourcePosition);

        Node result = targetGraph.createNode();
        targetGraph.setNodeCenter(result, sourcePosition);
        copiedNodes.put(sourcePosition, result);

        return result;
    }

}
