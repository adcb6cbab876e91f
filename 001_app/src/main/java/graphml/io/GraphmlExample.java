package graphml.io;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import app.config.IntMaps;
import app.graph.Arc;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import io.graphml.input.DefaultRealizerFactory;
import io.graphml.input.DeserializationException;
import io.graphml.input.GraphmlReader;

/**
 * The GraphML job of the library's example: reads a GraphML document into a graph (its nodes,
 * edges and a node key's values), as far as the reader runs here. The key handlers are
 * package-private, so the example makes them from inside this package; the handler base that
 * would register them exists in no file, and GraphML is not written (README).
 */
public final class GraphmlExample {
    private GraphmlExample() {
    }

    static final String DOCUMENT = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'>\n"
            + "  <key id='d0' for='node' attr.name='weight' attr.type='double'><default>1.0</default></key>\n"
            + "  <graph id='G' edgedefault='directed'>\n"
            + "    <node id='n0'><data key='d0'>2.5</data></node>\n"
            + "    <node id='n1'/>\n"
            + "    <node id='n2'><graph id='n2:'><node id='n2::n0'><data key='d0'>4</data></node></graph></node>\n"
            + "    <edge id='e0' source='n0' target='n1'/>\n"
            + "    <edge id='e1' source='n1' target='n2::n0'/>\n"
            + "  </graph>\n"
            + "</graphml>\n";

    public static void run() {
        GraphmlReader reader = new GraphmlReader();
        IntMap weights = (IntMap) IntMaps.wrapIndexedMap(new HashMap());
        Graph graph = new Graph();
        try {
            reader.addParseListener(new KeyDefinitionHandler(null,
                    new NamedScopedTypePredicate(null, "weight", EventScope.NODE, ValueBinder.DOUBLE), ValueBinder.DOUBLE, weights));
            reader.readStream(new ByteArrayInputStream(DOCUMENT.getBytes(StandardCharsets.UTF_8)), graph,
                    new DefaultRealizerFactory());
        } catch (DeserializationException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("read: " + graph.nodeCount() + " nodes, " + graph.edgeCount() + " edges");
        for (NodeIterator n = graph.nodes(); n.hasCurrent(); n.next()) {
            Node node = n.node();
            System.out.println("  node " + node.index() + " weight " + weights.get(node));
        }
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++)
            System.out.println("  edge " + arcs[i].source().index() + " -> " + arcs[i].target().index());
    }
}
