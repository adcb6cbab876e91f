package io.graphml.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.Graph;

class GraphmlReaderTest {

    static Graph read(String body) throws DeserializationException {
        String doc = "<graphml xmlns='http://graphml.graphdrawing.org/xmlns'>" + body + "</graphml>";
        Graph graph = new Graph();
        new GraphmlReader().readStream(new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8)), graph,
                new DefaultRealizerFactory());
        return graph;
    }

    @Test
    void readsNodesAndEdgesOfEachGraphIncludingNestedOnes() throws Exception {
        Graph g = read("<graph id='G' edgedefault='directed'><node id='n0'/>"
                + "<node id='n1'><graph id='n1:'><node id='n1::n0'/></graph></node>"
                + "<edge source='n0' target='n1'/><edge source='n1::n0' target='n0'/></graph>");
        assertEquals(3, g.nodeCount());
        Arc[] arcs = g.getArcArray();
        assertEquals(2, arcs.length);
        assertEquals(0, arcs[0].source().index());
        assertEquals(1, arcs[0].target().index());
        assertEquals(2, arcs[1].source().index());
        assertEquals(0, arcs[1].target().index());
    }

    @Test
    void anEdgeToAnUnknownNodeIsAnError() {
        assertThrows(DeserializationException.class,
                () -> read("<graph id='G'><node id='n0'/><edge source='n0' target='n9'/></graph>"));
    }
}
