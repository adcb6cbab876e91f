package app.overlay;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import io.graphml.GmlFormat;
import io.graphml.GmlXmlFormat;
import io.graphml.GraphFormat;
import io.graphml.ImageIoFormat;
import io.graphml.TgfFormat;
import io.graphml.YgfFormat;
import app.svg.element.SvgPainter;

class ViewerJobsTest {

    /** Three labelled nodes, two edges, one with a bend and an arrow. */
    static EditableValue sample() {
        EditableValue g = new EditableValue();
        Node a = g.createNode(10, 10, 60, 30, "A");
        Node b = g.createNode(150, 100, 60, 30, "B");
        Node c = g.createNode(150, 200, 60, 30, "C");
        Arc ab = g.createDefaultEdge(a, b);
        g.createDefaultEdge(b, c);
        g.getRealizer(ab).createBend(40, 130);
        g.getRealizer(ab).setTargetArrow(ArrowType.DELTA);
        return g;
    }

    static int[] paint(Coordinate view) {
        BufferedImage img = new BufferedImage(300, 260, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        view.paintArea(g, new java.awt.geom.Rectangle2D.Double(0, 0, 300, 260), view.getZoom());
        g.dispose();
        return img.getRGB(0, 0, 300, 260, null, 0, 300);
    }

    @Test
    void viewPaintsAndSelectionAndZoomChangeThePicture() {
        EditableValue graph = sample();
        Coordinate view = new Coordinate(graph);
        int[] plain = paint(view);
        assertTrue(Arrays.stream(plain).anyMatch(p -> (p & 0xffffff) != 0xffffff), "the graph is painted");
        graph.setSelected(graph.firstNode(), true);
        int[] selected = paint(view);
        assertFalse(Arrays.equals(plain, selected), "a selected node is painted with handles");
        graph.clearSelection();
        assertTrue(Arrays.equals(plain, paint(view)));
        view.setScale(2);
        assertFalse(Arrays.equals(plain, paint(view)), "zooming changes the picture");
        graph.getRealizer(graph.lastNode()).setLocation(150, 100);
        assertDoesNotThrow(() -> paint(view), "C moved onto B: the edge between them lies inside B, and the view still paints");
    }

    @Test
    void anHtmlLabelIsSizedAndPaintedAsItsRenderedHtml() {
        EditableValue graph = new EditableValue();
        Node n = graph.createNode(20, 20, 200, 40, "<html><b>Bold</b> text</html>");
        Coordinate view = new Coordinate(graph);
        CanvasLabel label = graph.getRealizer(n).getLabel();
        double rawWidth = label.getWidth();
        int[] raw = paint(view);
        app.example.ViewerExample.htmlLabel(label, label.getText());
        javax.swing.JLabel rendered = new javax.swing.JLabel(label.getText());
        rendered.setFont(label.getFont());
        assertEquals(rendered.getPreferredSize().width + label.getInsets().left + label.getInsets().right, label.getWidth(), 0.5,
                "the label is as wide as its HTML rendered");
        assertTrue(label.getWidth() < rawWidth, "the markup is not shown");
        int[] html = paint(view);
        assertFalse(Arrays.equals(raw, html));
        assertTrue(Arrays.stream(html, 30 * 300 + 60, 50 * 300 + 60).anyMatch(p -> (p & 0xff) < 0x80), "the text is painted");
    }

    @Test
    void aClickOnALinkOfOneCharacterInAnHtmlLabelActivatesIt() {
        EditableValue graph = new EditableValue();
        CanvasLabel label = graph.getRealizer(graph.createNode(20, 20, 200, 40, "")).getLabel();
        app.example.ViewerExample.htmlLabel(label, "<html>see <a href='#a'>x</a> more</html>");
        javax.swing.JLabel see = new javax.swing.JLabel("see ");
        see.setFont(label.getFont());
        List<javax.swing.event.HyperlinkEvent> events = new ArrayList<>();
        app.geom.Rect box = label.getRect();
        new HtmlLabelConfiguration().dispatchHyperlink(label, new Mouse2DEvent(this, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0,
                box.getX() + label.getInsets().left + see.getPreferredSize().width + 2, box.getY() + box.getHeight() / 2, 1, 1, false), events::add);
        assertEquals(1, events.size(), "the click on the x hits its link");
        assertEquals(javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, events.get(0).getEventType());
    }

    @Test
    void theViewPaintsItsBackgroundRendererUnderTheGraph() {
        EditableValue graph = new EditableValue();
        Node a = graph.createNode(100, 100, 60, 30, "A");
        Coordinate view = new Coordinate(graph);
        assertEquals(0xffffff, paint(view)[160 * 300 + 130] & 0xffffff);
        HaloPainter halo = new HaloPainter(view);
        halo.setNode(a);
        halo.addValue(60);
        halo.setColors(java.awt.Color.RED, java.awt.Color.RED);
        view.setPainter(halo);
        int[] px = paint(view);
        assertEquals(0xff0000, px[160 * 300 + 130] & 0xffffff, "inside the halo, below the node");
        assertEquals(0xffffff, px[250 * 300 + 290] & 0xffffff, "outside it the renderer's colour");
        assertFalse((px[115 * 300 + 130] & 0xffffff) == 0xff0000, "the node is painted over the halo");
    }

    @Test
    void aShapeFigureWithAPaintFillsWithThePaintNotItsFillColor() {
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.BLACK);
        java.awt.GradientPaint gradient = new java.awt.GradientPaint(0, 0, java.awt.Color.RED, 0, 20, java.awt.Color.RED);
        new ShapeFigure(new java.awt.Rectangle(0, 0, 20, 20), java.awt.Color.BLUE, gradient, null, null).paint(g);
        g.dispose();
        assertEquals(0xff0000, img.getRGB(10, 10) & 0xffffff);
    }

    @Test
    void polylineArcAndElbowEdgesEachDrawTheirOwnPath() {
        EditableValue graph = new EditableValue();
        Arc e = graph.createDefaultEdge(graph.createNode(10, 10, 30, 30, ""), graph.createNode(200, 180, 30, 30, ""));
        Coordinate view = new Coordinate(graph);
        int[] polyline = paint(view);
        graph.setRealizer(e, new ArcConnector());
        int[] arc = paint(view);
        ElbowConnector orthogonal = new ElbowConnector();
        orthogonal.setOrthogonal(true);
        graph.setRealizer(e, orthogonal);
        int[] elbow = paint(view);
        assertFalse(Arrays.equals(polyline, arc), "an arc bows");
        assertFalse(Arrays.equals(polyline, elbow), "an elbow bends");
        assertFalse(Arrays.equals(arc, elbow));
    }

    @Test
    void aBendInsertedOnAnElbowEdgeGoesIntoTheSegmentClicked() {
        EditableValue graph = new EditableValue();
        Arc e = graph.createDefaultEdge(graph.createNode(10, 10, 30, 30, ""), graph.createNode(200, 180, 30, 30, ""));
        ElbowConnector elbow = new ElbowConnector();
        graph.setRealizer(e, elbow);
        elbow.appendBend(25, 100);
        elbow.appendBend(215, 100);
        Bend inserted = elbow.insertBendAt(120, 100);
        assertEquals(3, elbow.bendCount());
        assertEquals(inserted, elbow.getBend(1), "between the two bends of the segment clicked");
    }

    @Test
    void aBendInsertedOnThePolylineEdgesLastSegmentIsAppended() {
        EditableValue graph = new EditableValue();
        Arc e = graph.createDefaultEdge(graph.createNode(10, 10, 30, 30, ""), graph.createNode(200, 180, 30, 30, ""));
        ConnectorBase polyline = graph.getRealizer(e);
        assertTrue(polyline instanceof PolylineConnector);
        Bend first = polyline.insertBendAt(120, 110);
        assertEquals(1, polyline.bendCount(), "an edge with no bends gets one");
        Bend last = polyline.insertBendAt(167.5, 152.5);
        assertEquals(2, polyline.bendCount());
        assertEquals(first, polyline.getBend(0));
        assertEquals(last, polyline.getBend(1), "after the bend, on the way to the target");
    }

    @Test
    void undoRestoresAMovedNodeAndRedoMovesItAgain() {
        EditableValue graph = sample();
        History history = graph.getHistory();
        Node a = graph.firstNode();
        graph.backupRealizers(new Bundle(a).newCursor());
        graph.getRealizer(a).setLocation(300, 300);
        history.undo();
        assertEquals(10, graph.getRealizer(a).getX());
        assertEquals(10, graph.getRealizer(a).getY());
        history.redo();
        assertEquals(300, graph.getRealizer(a).getX());
        graph.removeNode(graph.lastNode());
        assertEquals(2, graph.nodeCount());
        history.undo();
        assertEquals(3, graph.nodeCount());
        assertEquals(2, graph.edgeCount());
        Arc ab = a.firstOutEdge();
        graph.reverseArc(ab);
        history.undo();
        assertEquals(a, ab.getSource(), "a reversed edge is turned back");
        history.redo();
        assertEquals(a, ab.getTarget());
    }

    static List describe(EditableValue g, boolean geometry) {
        List l = new ArrayList();
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next()) {
            ConnectionEnd r = g.getRealizer(it.getFirst());
            l.add(r.getLabelText() + (geometry ? "@" + r.getX() + "," + r.getY() + "," + r.getWidth() + "x" + r.getHeight() : ""));
        }
        for (ArcIterator it = g.edges(); it.hasCurrent(); it.next()) {
            Arc e = it.getNode();
            ConnectorBase c = g.getRealizer(e);
            l.add(g.getLabelText(e.getSource()) + "->" + g.getLabelText(e.getTarget())
                  + (geometry ? " bends " + c.bendCount() + " " + c.getTargetArrow() : ""));
        }
        return l;
    }

    static EditableValue roundTrip(GraphFormat format, EditableValue g) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        format.write(g, out);
        EditableValue read = new EditableValue();
        format.read(read, new ByteArrayInputStream(out.toByteArray()));
        return read;
    }

    @Test
    void gmlAndXgmlKeepNodesEdgesAndCoordinates() throws Exception {
        EditableValue g = sample();
        assertEquals(describe(g, true), describe(roundTrip(new GmlFormat(), g), true));
        assertEquals(describe(g, true), describe(roundTrip(new GmlXmlFormat(), g), true));
    }

    @Test
    void gmlAndXgmlKeepEdgeColoursAndLabelsOfSeveralLines() throws Exception {
        EditableValue g = sample();
        g.getRealizer(g.firstNode().firstOutEdge()).setLineColor(java.awt.Color.BLUE);
        g.getRealizer(g.firstNode()).setLabelText("two\nlines");
        for (GraphFormat f : new GraphFormat[] {new GmlFormat(), new GmlXmlFormat()}) {
            EditableValue read = roundTrip(f, g);
            assertEquals(java.awt.Color.BLUE, read.getRealizer(read.firstNode().firstOutEdge()).getLineColor(), f.getName());
            assertEquals("two\nlines", read.getLabelText(read.firstNode()), f.getName());
        }
    }

    @Test
    void tgfKeepsNodesEdgesAndLabels() throws Exception {
        EditableValue g = sample();
        assertEquals(describe(g, false), describe(roundTrip(new TgfFormat(), g), false));
    }

    @Test
    void ygfKeepsNodesEdgesAndCoordinates() throws Exception {
        EditableValue g = sample();
        assertEquals(describe(g, true), describe(roundTrip(new YgfFormat(), g), true));
    }

    @Test
    void ygfAndTgfKeepEdgeLabels() throws Exception {
        EditableValue g = sample();
        g.setLabel(g.lastNode().firstInEdge(), "b to c");
        EditableValue read = roundTrip(new YgfFormat(), g);
        assertEquals("b to c", read.getLabelText(read.lastNode().firstInEdge()));
        TgfFormat tgf = new TgfFormat();
        tgf.setIgnoreEdgeLabels(false);
        read = roundTrip(tgf, g);
        assertEquals("b to c", read.getLabelText(read.lastNode().firstInEdge()), "an edge without bends keeps its label too");
    }

    @Test
    void tgfWithoutNodeLabelsKeepsEveryNode() throws Exception {
        EditableValue g = sample();
        g.createNode(300, 10, 60, 30, "D");
        TgfFormat tgf = new TgfFormat();
        tgf.setIgnoreNodeLabels(true);
        assertEquals(4, roundTrip(tgf, g).nodeCount(), "the node without arcs too");
    }

    @Test
    void pngAndSvgAreWellFormedPicturesOfTheGraph() throws Exception {
        EditableValue g = sample();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new ImageIoFormat("png").write(g, png);
        BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(png.toByteArray()));
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        assertTrue(Arrays.stream(px).anyMatch(p -> (p >>> 24) != 0 && (p & 0xffffff) != 0xffffff), "nodes are painted");

        ByteArrayOutputStream svg = new ByteArrayOutputStream();
        new SvgPainter().write(g, svg);
        javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        org.w3c.dom.Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(svg.toByteArray()));
        assertEquals("svg", doc.getDocumentElement().getNodeName());
        assertEquals(3, doc.getElementsByTagName("text").getLength(), "the three labels");
    }

    @Test
    void theShadowPainterPaintsABlurredShadowBelowAndRightOfTheNode() {
        EditableValue graph = new EditableValue();
        ConnectionEnd node = graph.getRealizer(graph.createNode(20, 20, 40, 20, ""));
        Viewport box = new Viewport() {
            public void paint(ConnectionEnd c, Graphics2D g) {
                g.setColor(java.awt.Color.BLUE);
                g.fill(new java.awt.geom.Rectangle2D.Double(c.getX(), c.getY(), c.getWidth(), c.getHeight()));
            }
            public void paintOverlay(ConnectionEnd c, Graphics2D g) { }
        };
        BufferedImage img = new BufferedImage(100, 70, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 100, 70);
        new ShadowPainter(box).paint(node, g);
        g.dispose();
        assertEquals(0x0000ff, img.getRGB(40, 30) & 0xffffff, "the node itself on top");
        int shade = img.getRGB(61, 41) & 0xff;
        assertTrue(shade < 0xf0 && (img.getRGB(61, 41) & 0xffffff) != 0x0000ff, "grey just past the corner: " + Integer.toHexString(img.getRGB(61, 41)));
        assertEquals(0xffffff, img.getRGB(5, 5) & 0xffffff, "no shadow far above the node");
    }

    @Test
    void theRenderHintHoldsTheEdgesCrossingTheClip() {
        LayerRenderer renderer = new LayerRenderer();
        ClipRegion hint = new ClipRegion();
        renderer.setRenderHint(hint);
        Graphics2D g = new BufferedImage(300, 260, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setClip(0, 0, 300, 260);
        renderer.paint(g, sample());
        g.dispose();
        assertTrue(hint.size() > 0, "the edges in the clip are kept for the painters");
        assertEquals(new java.awt.geom.Rectangle2D.Double(-20, -20, 340, 300), hint.getBounds(),
                "the clip widened by the margin twice on every side");
    }
}
