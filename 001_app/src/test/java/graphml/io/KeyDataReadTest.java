package graphml.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import app.config.IntMaps;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import io.graphml.input.DefaultRealizerFactory;
import io.graphml.input.DeserializationException;
import io.graphml.input.GraphmlReader;

class KeyDataReadTest {

    static final String KEYS = "<key id='d0' for='node' attr.name='weight' attr.type='double'><default>1.5</default></key>"
            + "<key id='d1' for='edge' attr.name='weight' attr.type='double'/>";

    static Graph read(String body, IntMap weights) throws DeserializationException {
        String doc = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'>" + KEYS + body + "</graphml>";
        GraphmlReader reader = new GraphmlReader();
        reader.addParseListener(new KeyDefinitionHandler(null,
                new NamedScopedTypePredicate(null, "weight", EventScope.NODE, ValueBinder.DOUBLE), ValueBinder.DOUBLE, weights));
        Graph graph = new Graph();
        reader.readStream(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)), graph, new DefaultRealizerFactory());
        return graph;
    }

    @Test
    void nodeKeyValuesAndItsDefaultAreRead_edgeKeyOfTheSameNameIsNot() throws Exception {
        IntMap weights = (IntMap) IntMaps.wrapIndexedMap(new HashMap());
        Graph g = read("<graph id='G'><node id='n0'><data key='d0'>2.25</data></node><node id='n1'/>"
                + "<edge source='n0' target='n1'><data key='d1'>7</data></edge></graph>", weights);
        Node[] nodes = g.getNodeArray();
        assertEquals(2.25, weights.get(nodes[0]));
        assertEquals(1.5, weights.get(nodes[1]));
        assertNull(weights.get(g.firstEdge()));
    }

    @Test
    void aValueThatIsNoNumberIsAnError() {
        assertThrows(DeserializationException.class, () -> read(
                "<graph id='G'><node id='n0'><data key='d0'>heavy</data></node></graph>", (IntMap) IntMaps.wrapIndexedMap(new HashMap())));
    }
}
