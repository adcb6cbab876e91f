package app.layout.organic;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.DefaultGraph;
import app.layout2.EdgeToBendConverter;
import app.layout2.LayoutGraph;
import app.layout.force.LayoutRegistry;
import app.layout2.organic.OrganicParameters;

/**
 * The organic layout job of the library's example, on graphs made here: the spectral layout of
 * this package is package-private, so the example reaches it from inside it.
 */
public final class OrganicExample {
    private OrganicExample() {
    }

    public static void run() {
        DefaultGraph ring = new DefaultGraph();
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = ring.createNode();
            ring.getNodeBox(n[i]).setSize(20, 20);
        }
        for (int i = 0; i < n.length; i++)
            ring.createEdge(n[i], n[(i + 1) % n.length]);
        ring.createEdge(n[0], n[3]);
        StressLayout spectral = new StressLayout();
        spectral.setEdgeLength(60);
        spectral.doLayout(ring);
        System.out.println("spectral layout of a ring of 6 with the chord 0-3 (centres): " + centres(ring, n));

        DefaultGraph grid = new DefaultGraph();
        Node[] q = new Node[16];
        for (int i = 0; i < q.length; i++) {
            q[i] = grid.createNode();
            grid.getNodeBox(q[i]).setSize(20, 20);
        }
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++) {
                if (c < 3)
                    grid.createEdge(q[4 * r + c], q[4 * r + c + 1]);
                if (r < 3)
                    grid.createEdge(q[4 * r + c], q[4 * r + c + 4]);
            }
        OrganicParameters grip = new OrganicParameters();
        grip.setPreferredEdgeLength(50);
        grip.doLayout(grid);
        System.out.println("GRIP layout of a 4 x 4 grid graph (centres, row by row): " + centres(grid, q));

        DefaultGraph mesh = new DefaultGraph();
        Node[] f = new Node[9];
        for (int i = 0; i < f.length; i++) {
            f[i] = mesh.createNode();
            mesh.getNodeBox(f[i]).setSize(20, 20);
            mesh.getNodeBox(f[i]).setLocation((i * 37) % 11, (i * 53) % 13);
        }
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++) {
                if (c < 2)
                    mesh.createEdge(f[3 * r + c], f[3 * r + c + 1]);
                if (r < 2)
                    mesh.createEdge(f[3 * r + c], f[3 * r + c + 3]);
            }
        new LayoutRegistry().doLayout(mesh);
        System.out.println("force-directed layout of a 3 x 3 grid graph from a heap (centres, row by row): " + centres(mesh, f));

        DefaultGraph two = caged();
        OrganicLayout organic = new OrganicLayout();
        organic.setEllipticalCage(0, 0, 500, 400);
        organic.doLayout(two);
        System.out.println("organic layout of a ring of 6, a path of 3 and a single node in the ellipse of 500 x 400 (centres): "
            + centres(two, two.getNodeArray()));

        DefaultGraph heap = new DefaultGraph();
        double[][] corner = {{0, 0}, {10, 5}, {20, 10}, {5, 25}, {60, 0}, {65, 8}};
        Node[] m = new Node[corner.length];
        for (int i = 0; i < m.length; i++) {
            m[i] = heap.createNode();
            heap.getNodeBox(m[i]).setSize(30, 20);
            heap.getNodeBox(m[i]).setLocation(corner[i][0], corner[i][1]);
        }
        new ShuffleLayouter().doLayout(heap);
        StringBuilder s = new StringBuilder("overlap removal of six overlapping 30 x 20 boxes (corners):");
        for (int i = 0; i < m.length; i++)
            s.append(" (").append(heap.getNodeX(m[i])).append(", ").append(heap.getNodeY(m[i])).append(')');
        System.out.println(s);

        // the chord of a ring with two bends: EdgeToBendConverter stands a small node for each bend
        // while GRIP runs, then gives the chord its bends back where those nodes were put
        DefaultGraph bent = new DefaultGraph();
        Arc chord = bentChord(bent);
        Node[] b = bent.getNodeArray();
        OrganicParameters bends = new OrganicParameters();
        bends.setPreferredEdgeLength(50);
        new EdgeToBendConverter(bends).doLayout(bent);
        System.out.println("GRIP with the bends of the chord 0-3 as nodes (EdgeToBendConverter): centres " + centres(bent, b)
            + ", chord " + bent.getEdgeRoute(chord));
    }

    /** A ring of 6, a path of 3 and a single node, 20 x 20 each, heaped near the origin. */
    static DefaultGraph caged() {
        DefaultGraph g = new DefaultGraph();
        Node[] n = new Node[10];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
            g.getNodeBox(n[i]).setLocation((i * 37) % 11, (i * 53) % 13);
        }
        for (int i = 0; i < 6; i++)
            g.createEdge(n[i], n[(i + 1) % 6]);
        g.createEdge(n[6], n[7]);
        g.createEdge(n[7], n[8]);
        return g;
    }

    /** A ring of 6 nodes of 20 x 20 and its chord 0-3 with the bends (5, 5) and (6, 6); returns the chord. */
    static Arc bentChord(DefaultGraph g) {
        Node[] n = new Node[6];
        for (int i = 0; i < n.length; i++) {
            n[i] = g.createNode();
            g.getNodeBox(n[i]).setSize(20, 20);
        }
        for (int i = 0; i < n.length; i++)
            g.createEdge(n[i], n[(i + 1) % n.length]);
        Arc chord = g.createEdge(n[0], n[3]);
        g.getEdgePoints(chord).addPoint(5, 5);
        g.getEdgePoints(chord).addPoint(6, 6);
        return chord;
    }

    static String centres(LayoutGraph g, Node[] n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n.length; i++)
            s.append(i == 0 ? "" : " ").append('(').append(Math.round(g.getCenterX(n[i]))).append(", ")
             .append(Math.round(g.getCenterY(n[i]))).append(')');
        return s.toString();
    }
}
