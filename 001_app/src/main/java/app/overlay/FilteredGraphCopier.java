package app.overlay;

import app.config.CopyFactory;
import app.config.GraphCopier;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import java.util.Map;

final class FilteredGraphCopier extends GraphCopier {

    FilteredGraphCopier(GraphEditor editor, CopyFactory factory, Edge2 f) {
        super(factory);
        this.editor = editor;
        filter = f;
    }

    protected NodeIterator createNodeCursor(Graph g) {
        boolean flag = ConnectionEnd.flag;
        Bundle bg = new Bundle();
        for (NodeIterator nc = g.newNodeCursor(); nc.hasNext();) {
            if (flag) {
                return nc;
            }
            Node n = nc.getFirst();
            if (filter == null || filter.acceptInsertion(n)) {
                bg.add(n);
            }
            nc.next();
			if (flag) {
				break;
			}
        }
        return bg.newCursor();
    }

    protected ArcIterator createEdgeCursor(Graph g) {
        boolean flag = ConnectionEnd.flag;
        NodeList nl = new NodeList();
        for (ArcIterator ec = g.newArcCursor(); ec.hasNext();) {
            if (flag) {
                return ec;
            }
            Arc a = ec.getNode();
            if (filter == null || filter.acceptInsertion(a)) {
                nl.add(a);
            }
            ec.next();
			if (flag) {
				break;
			}
        }
        return nl.listCursor();
    }

    /**
     * Copies the nodes of the graph specified into the receiving graph using
     * this copier's <code>CopyFactory</code>. This call does not copy any
     * arcs between the nodes.
     * 
     * @param g
     *            the source graph representation
     * @param edges
     *            node cursor
     * @param w
     *            the receiving graph representation
     * @param nc
     *            the receiving node container (optional - specify null if
     *            unwanted)
     */
    void copyEdgesInto(Graph g, NodeIterator edges, Graph w, Bundle nc) {
	copyGraphInto(getCopyFactory(), g, edges, null, w, nc, null);
    }

    /**
     * Copies the arcs of the graph specified into the receiving graph using
     * this copier's <code>CopyFactory</code>.
     * 
     * @param g
     *            the source graph representation
     * @param nodes
     *            arc cursor
     * @param w
     *            the receiving graph representation
     * @param ec
     *            the receiving arc container (optional - specify null if
     *            unwanted)
     */
    void copyNodesInto(Graph g, ArcIterator nodes, Graph w, NodeList ec) {
	copyGraphInto(getCopyFactory(), g, null, nodes, w, null, ec);
    }

    /**
     * Copies the specified graph into the receiving graph using this copier's
     * <code>CopyFactory</code>.
     * 
     * @param g
     *            the source graph representation
     * @param edges
     *            node cursor
     * @param nodes
     *            arc cursor
     * @param w
     *            the receiving graph representation
     * @param nc
     *            the receiving node container (optional - specify null if
     *            unwanted)
     * @param ec
     *            the receiving arc container (optional - specify null if
     *            unwanted)
     */
    void copyGraph(Graph g, NodeIterator edges, ArcIterator nodes, Graph w,
	    Bundle nc, NodeList ec) {
	copyGraphInto(getCopyFactory(), g, edges, nodes, w, nc, ec);
    }

    private void copyGraphInto(CopyFactory factory, Graph g, NodeIterator edges,
	    ArcIterator nodes, Graph w, Bundle nc, NodeList ec) {
	boolean flag = ConnectionEnd.flag;
	beforeCopy(factory, g, w);
	Map nr = createNodeMap();
        
	if (edges != null) {
            for (; edges.hasNext();) {
                Node n = edges.getFirst();
				if (flag) {
					break;
				}
                if (filter == null || filter.acceptInsertion(n)) {
                    Node im = copyNode(factory, w, n);
                    if (im != null) {
                        nr.put(n, im);
                        if (nc != null) {
                            nc.add(im);
                        }
                    }
                }
                edges.next();
            }
        }
        Map er = createEdgeMap();
        if (nodes != null) {
            for (; nodes.hasNext();) {
                Arc a = nodes.getNode();
				if (flag) {
					break;
				}
                if (filter == null || filter.acceptInsertion(a)) {
                    Node s = a.getSource();
                    Node t = a.getTarget();
                    Node si = mapNode(g, s, w, nr);
                    Node ti = mapNode(g, t, w, nr);
                    if (si != null && ti != null) {
                        Arc ai = copyEdge(factory, w, si, ti, a);
                        if (ai != null) {
                            er.put(a, ai);
                            if (ec != null) {
                                ec.add(ai);
                            }
                        }
                    }
                }
                nodes.next();
            }
        }
        afterCopy(factory, g, w, nr, er);
    }

    private Node mapNode(Graph v, Node n, Graph w, Map nr) {
        Node im = (Node) nr.get(n);
        if (im != null) {
            return im;
        }
        return GraphEditor.resolveNode(editor, v, n, w);
    }

    private final Edge2 filter;

    private final GraphEditor editor;
}
