package app.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

import app.geom.Distance;
import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Node;
import app.layout.random.RandomLayout;
import app.layout2.DefaultGraph;
import app.layout2.EdgeLabel;
import app.layout2.Keys;
import app.layout2.LayoutKeys;
import app.layout2.MiriRaLayouter;
import app.layout2.PortConstraint;
import app.layout2.RotatedSliderModel;
import app.layout2.SimpleLabelLayout;
import app.layout2.SweepItem;
import app.layout2.Vertex;

/**
 * The layout jobs of the library: each runs through the library's own classes on a graph made
 * here and is checked for what it promises.
 */
class LayoutJobsTest {

    @Test
    void portsKeepTheirPlaceAndLabelsCoverNothing() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[4];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(40, 30);
        }
        Arc[] arcs = {g.createEdge(n[0], n[1]), g.createEdge(n[1], n[2]), g.createEdge(n[0], n[2]), g.createEdge(n[2], n[3])};
        g.setEdgeSourcePoint(arcs[0], new Distance(20, 5));
        CapacityMap ports = g.newCapacityMap();
        ports.set(arcs[0], PortConstraint.create((byte) 8, true));
        g.setAttribute(LayoutKeys.SOURCE_KEY, ports);
        RandomLayout random = new RandomLayout();
        random.setBounds(new Rectangle(0, 0, 400, 300));
        random.setSeed(3);
        new SimpleLabelLayout(random).doLayout(g);
        assertEquals(new Distance(20, 5), g.getEdgeSourcePoint(arcs[0]));
        assertEquals(new Distance(0, 0), g.getEdgeSourcePoint(arcs[1]));
        g.removeAttribute(LayoutKeys.SOURCE_KEY);
        for (int i = 0; i < n.length; i++)
            g.getNodeBox(n[i]).setLocation(200 * (i % 2), 150 * (i / 2));

        CapacityMap data = g.newCapacityMap();
        for (int i = 0; i < arcs.length; i++) {
            EdgeLabel l = new EdgeLabel();
            l.setLabelModel(new DoubleRect(0, 10, 40, 10));
            l.setLabelStrategy(new RotatedSliderModel(RotatedSliderModel.SIDE_SLIDER));
            g.setMembers(arcs[i], new Vertex[] {l});
            data.set(arcs[i], new SweepItem[] {new SweepItem(40, 10)});
        }
        g.setAttribute(Keys.LABEL_LAYOUT_DATA, data);
        new MiriRaLayouter().doLayout(g);
        for (int i = 0; i < arcs.length; i++) {
            Rect label = ((SweepItem[]) data.get(arcs[i]))[0].getBounds();
            assertEquals(40, label.getWidth(), 1e-9);
            for (int k = 0; k < n.length; k++)
                assertFalse(DoubleRect.intersects(label, g.getNodeBounds(n[k]), 1e-6), "label " + i + " on node " + k);
            for (int j = 0; j < i; j++)
                assertFalse(DoubleRect.intersects(label, ((SweepItem[]) data.get(arcs[j]))[0].getBounds(), 1e-6),
                    "labels " + j + " and " + i);
            assertTrue(DoubleRect.near(label, g.getEdgeRoute(arcs[i]).getSegment(0).getBounds(), 10), "label " + i + " by its edge");
        }
    }
}
