/*
 * Declares, with no behaviour of its own, the operations an implementation must supply over rows,
 * nodes, arcs, layers, PortInfo and EdgeDirection values. Many names are overloaded, and
 * directionOf alone has seven forms. The static types of the arguments therefore decide which
 * method a call reaches, which matters when a caller passes a literal or null.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.PortConstraint;
import java.awt.geom.Rectangle2D;

public interface GraphEditor {
	Row rowAt(boolean p0, int p1);

	Row nextRowAt(boolean p0, int p1);

	void setRowFlag(Row p0, boolean p1);

	Row previousRowAt(boolean p0, int p1);

	void clearRowFlag(Row p0, boolean p1);

	NodeList arcsOf(Arc p0);

	void removeArc(Arc p0);

	void detachNode(Node p0);

	void attachNode(Node p0);

	Node nodeOf(Arc p0, boolean p1);

	Node nodeOf(Arc p0, boolean p1, Layer p2);

	Arc lastArcOf(Node p0);

	Node insertNode(Row p0, Node p1, Arc p2);

	Node insertNode(Row p0, Node p1, Arc p2, Layer p3);

	void unlinkNode(Node p0);

	Node createNode(Row p0, Object p9);

	Node nodeForArc(Row p0, Arc p1);

    Node createNodeOn(Row row, Arc arc, Layer box);

    Node createNodeAt(Row row, Rectangle2D.Double geometry, Arc[] arcs);

    void deleteNode(Node node);

    Arc linkArc(Node node, Node node2, Arc arc, boolean b, boolean b2);

    Arc createArc(Node p0, Node p1, Arc p2, boolean p3, boolean p4);

    Arc linkArc(Node node, Node node2, Arc arc);

	Arc createArc(Node p0, Node p1, Arc p2);

	Arc moveArc(Row p0, Arc p1, Node p2);

	Arc reverseArc(Arc p9);

	Node findNode(Row p0, Arc p1);

	Arc firstArcOf(Node p0);

	PortInfo infoOf(Node p0);

	PortInfo createInfo(Node p0, Node p9, Arc p2);

	PortInfo infoFor(Node p0, Arc p1);

	PortInfo infoFor(Node p0, Arc p1, Layer p2);

	PortInfo infoFor(Node p0, Object p1, boolean p2);

	Node placeNode(Node p1, Row p2, byte p3);

	Node rootNode();

	EdgeDirection directionOf(Arc p0);

	EdgeDirection oppositeOf(Arc p0);

	EdgeDirection labelDirectionOf(Arc p0);

    void detachArc(Arc arc);

	EdgeDirection directionOf(Arc p0, boolean p1, PortConstraint p9);

	EdgeDirection directionOf(Arc p0, double p1);

	EdgeDirection directionAt(Arc p0, double p1);

	/**
	 * An int argument binds to this overload and not to the double form above, so directionOf(arc,
	 * 2) and directionOf(arc, 2.0) reach different methods.
	 */
	EdgeDirection directionOf(Arc p0, int p1);

	EdgeDirection directionOf(Arc owner, Object structure, Object spacing);

	Arc connect(Node p0, Node p1);

	Node addNode(Node p0, Object p1, Row p2, Arc p3);

	Node addNodeAfter(Node p0, Object p1, Row p2, Arc p3);

    Node createNode(final Row row, final Node node, final Layer l);

	/**
	 * A call that passes null as the second argument and a Layer as the third matches both this
	 * form and infoFor(Node, Arc, Layer), and the compiler rejects it as ambiguous unless the null
	 * is cast.
	 */
	PortInfo infoFor(final Node n, final Node parent, final Layer layer);

    Arc createArc(final Node n, final Node n2, RoutingSettings routingSettings, Object poly, final boolean b);

	EdgeDirection directionOf(final Arc arc, RoutingSettings routingSettings, final Object o, final boolean b);

	Node nodeFor(final Row row, final Arc arc, final Layer layer);

	PortInfo infoAt(final Node p0, final Arc p1, final Layer p2);

    Arc linkArcTo(Node n, Node n2, Arc previous, final boolean b, final boolean b2);

    /**
     * With an EdgeDirection and a primitive boolean, this form is chosen over directionOf(Arc,
     * Object, Object), because it needs no boxing of the boolean.
     */
    EdgeDirection directionOf(Arc arc, EdgeDirection structure, boolean swap);
}
