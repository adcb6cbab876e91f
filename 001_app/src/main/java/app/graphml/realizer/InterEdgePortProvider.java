package app.graphml.realizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import app.graph.Arc;
import app.graph.Graph;
import app.graph.Node;
import app.graph.group.GraphContext;
import app.overlay.NodePort;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.overlay.PairItem;
import app.graphml.writer.Resolver;
import app.graphml.writer.WriteScope;
import graphml.io.ConfigNode;

/**
 * Resolves the ports of nodes and the source and target ports of edges.
 * For inter-edges that do not end at their actual source or target, the
 * ports stored in the inter-edge data of the hierarchy are used.
 */
public class InterEdgePortProvider implements Resolver {
    @SuppressWarnings("unchecked")
    public Collection findAll(Node node, WriteScope context) {
        // Returns an empty collection, not null, when the scope is not an EditableValue.
        Collection result = new ArrayList();
        Graph scope = context.getScope();

        if (scope instanceof EditableValue) {
            EditableValue graph = (EditableValue) scope;
            ConnectionEnd realizer = graph.getPortsOf(node);
            collectPorts(realizer, result);
        }

        return result;
    }

    /**
     * Adds the ports of the specified realizer to the specified collection.
     * For composite realizers, the ports of the contained realizers are added.
     */
    private void collectPorts(ConnectionEnd realizer, Collection collection) {
        // Composites are flattened recursively, so ports of nested composites are added in item
        // order. A composite's own ports are not added.
        if (realizer instanceof PairItem) {
            PairItem composite = (PairItem) realizer;

            for (int i = 0, count = composite.getItemCount(); i < count; i++) {
                collectPorts(composite.getItem(i), collection);
            }

            return;
        }

        if (realizer.size() > 0) {
            for (int i = 0, size = realizer.size(); i < size; i++) {
                collection.add(realizer.get(i));
            }
        }
    }

    /**
     * The first port is the source end.
     */
    public ConfigNode resolveFirst(Arc edge, WriteScope context) {
        return findPort(edge, context, true);
    }

    /**
     * The default port is the target end.
     */
    public ConfigNode resolveDefault(Arc edge, WriteScope context) {
        return findPort(edge, context, false);
    }

    /**
     * This method returns the appropriate port for an <code>Arc</code>.
     * It will take the information about inter-edges into account.
     *
     * @param edge    an instance of <code>Arc</code>
     * @param context a <code>WriteScope</code> containing information about
     *                <code>edge</code>
     * @param source  defines whether the source port (if <code>true</code>)
     *                or the target port (if <code>false</code>) is returned.
     * @return the appropriate port for <code>edge</code>, or <code>null</code>
     */
    private ConfigNode findPort(Arc edge, WriteScope context, boolean source) {
        Graph scope = context.getScope();

        if (scope instanceof EditableValue) {
            EditableValue graph = (EditableValue) scope;
            ConnectorBase connector = graph.getConnector(edge);
            GraphContext group = graph.getHierarchy();

            // Edges outside a hierarchy, and ordinary edges, use the connector's end point
            // directly.
            if ((group == null) || !group.isInterEdge(edge)) {
                // return the normal connection point
                return source ? NodePort.forSource(connector) : NodePort.forTarget(connector);
            }

            Node sourceGroup = group.getSourceGroup(edge);

            // An inter-edge whose recorded source group equals its actual source still uses the
            // normal connection point; the same applies to the target below.
            if (source && (sourceGroup == edge.getSource())) {
                // return the normal source connection point
                return NodePort.forSource(connector);
            }

            Node targetGroup = group.getTargetGroup(edge);

            if (!source && (targetGroup == edge.getTarget())) {
                // return the normal target connection point
                return NodePort.forTarget(connector);
            }

            // ports stored in the inter-edge data, keyed by the group node
            Map ports = (Map) group.getInterEdgeData(edge)
                    .getProperty(source ? "HierarchyManager.InterEdgeData.SOURCE_PORT"
                                        : "HierarchyManager.InterEdgeData.TARGET_PORT");

            // Returns null when no port map is stored for this end, or when the map has no entry
            // for the group. A stored value that is not a NodePort throws ClassCastException.
            if (ports != null) {
                return (NodePort) ports.get(source ? sourceGroup : targetGroup);
            }
        }

        // Also null when the scope is not an EditableValue.
        return null;
    }
}
