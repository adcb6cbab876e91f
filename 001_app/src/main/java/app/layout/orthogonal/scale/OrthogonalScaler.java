/*
 * Computes an orthogonal layout's node coordinates by running a step pipeline over a LayoutContext
 * and scaling the result. applyTo must come first, since reset reads both the context and the
 * layout it supplies. reset registers the layout's arcs with the context and resets their level
 * and weight. In MODE_STRAIGHT it also adds end constraints for flagged faces. It then runs the
 * steps chosen by secondaryMode, multiplies each coordinate by scaleFactor and records the
 * drawing's bounds in the context.
 */
package app.layout.orthogonal.scale;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.PathIterator;
import app.layout2.LayoutGraph;
import app.layout3.EdgeSegment;
import app.layout.orthogonal.step.StepFlip;
import app.layout.orthogonal.step.StepMerge;
import app.layout.orthogonal.step.StepPipeline;
import app.layout.orthogonal.step.StepRoute;
import app.layout.orthogonal.step.StepSplit;
import app.sweep.LayoutContext;
import app.sweep.EdgeEnds;
import app.sweep.PortSide;
import app.sweep.Router;

public class OrthogonalScaler implements Router {
    public static final short MODE_ALL = 2;
    public static final short MODE_NONE = 0;
    public static final short MODE_STRAIGHT = 1;
    private LayoutContext context;
    private LayoutGraph layout;
    /**
     * Multiplier applied to both axes; setLevel sets it.
     */
    public int scaleFactor;
    /**
     * Of the mode values, only MODE_STRAIGHT changes what reset does.
     */
    private short mode = MODE_NONE;
    private short secondaryMode = 0;
    private int spacing = 3;
    private boolean compact = false;

    public void applyTo(LayoutContext rdc) {
        this.context = rdc;
        this.layout = this.context.getLayout();
    }

    public void setLevel(int level) {
        this.scaleFactor = level;
    }

    public void setMode(short mode2) {
        this.mode = mode2;
    }

    public void setSecondaryMode(short mode2) {
        this.secondaryMode = mode2;
    }

    public void setSpacing(int gap) {
        this.spacing = gap;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public void setCompact(boolean compact2) {
        this.compact = compact2;
    }

    public boolean isCompact() {
        return this.compact;
    }

    public void reset() {
        boolean z = ScaleEngine.enabled;
        Arc[] arcs = this.layout.getArcArray();
        int i = 0;
        // Arcs in the layout's array that the context lacks are added, so the loop below covers
        // all of them.
        while (i < arcs.length) {
            Arc arc = arcs[i];
            if (z) {
                break;
            }
            if (!this.context.contains(arc)) {
                this.context.addNode(arc);
            }
            i++;
        }
        // Every arc starts at level 1 and weight 1.0 before the steps run.
        ArcIterator cur = this.context.getLayout().arcs();
        while (true) {
            if (!cur.valid()) {
                break;
            }
            this.context.setLevel(cur.arc(), 1);
            if (z) {
                break;
            }
            this.context.setWeight(cur.arc(), (double) 1);
            cur.next();
        }
        Attributes faces = this.layout.getAttributes("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");
        if (this.mode == MODE_STRAIGHT) {
            PathIterator iterator = this.context.getFaces();
            faceLoop:
            while (true) {
                int state = iterator.valid() ? 1 : 0;
                arcLoop:
                while (state != 0) {
                    EdgeSegment face = (EdgeSegment) iterator.current();
                    // Only faces flagged in the node-faces attribute get constraints.
                    if (faces.getBool(face)) {
                        // Holds, by port-side index 0..3, the source of the face's arc of port
                        // kind 1; a side with no such arc stays null.
                        Node[] order = new Node[4];
                        ArcIterator cur2 = face.edgeIterator();
                        while (cur2.valid()) {
                            Arc lk = cur2.arc();
                            state = this.context.portKind(lk);
                            if (z) {
                                continue arcLoop;
                            }
                            if (state == 1) {
                                order[this.context.getPortSide(lk).getIndex()] = lk.source();
                            }
                            cur2.next();
                            if (z) {
                                break;
                            }
                        }
                        // Two EdgeEnds link side 1 to side 0 and side 2 to side 1 with the same
                        // numeric arguments, so only three of the four entries are used.
                        EdgeEnds link = new EdgeEnds(order[1], order[0], 2, 1, PortSide.FIRST);
                        this.context.addEnds(link);
                        EdgeEnds link2 = new EdgeEnds(order[2], order[1], 2, 1, PortSide.SECOND);
                        this.context.addEnds(link2);
                    }
                    iterator.next();
                    if (z) {
                        break;
                    }
                    continue faceLoop;
                }
                break;
            }
        }
        StepPipeline pp = new StepPipeline();
        pp.setLayer(this.spacing);
        // Each mode pairs one step with a StepMerge; with the flag clear every case breaks, and
        // any other value leaves the pipeline empty.
        switch (this.secondaryMode) {
            case 0:
                pp.add(new StepSplit());
                pp.add(new StepMerge());
                if (!z) {
                    break;
                }
            case 1:
                pp.add(new StepRoute());
                pp.add(new StepMerge());
                if (!z) {
                    break;
                }
            case 2:
                pp.add(new StepFlip());
                pp.add(new StepMerge());
                break;
        }
        IntMap dmap = this.layout.newIntMap();
        // applyTo only hands over the context; the steps run in setDistances, after compact is set,
        // and fill dmap.
        pp.applyTo(this.context);
        pp.setCompact(this.compact);
        pp.setDistances(dmap);
        // Both axes use the same factor: a computed (3, 4) with scaleFactor 2 becomes (6, 8), is
        // stored back in dmap and is set as the node's location.
        int sfx = this.scaleFactor;
        int sfy = this.scaleFactor;
        // scale the computed node coordinates
        NodeIterator cur3 = this.layout.nodes();
        while (true) {
            if (!cur3.valid()) {
                break;
            }
            Node node3 = cur3.node();
            // Every layout node needs an entry from the steps; a missing one would throw on getX.
            Distance r1 = (Distance) dmap.get(node3);
            Distance r2 = new Distance(r1.getX() * sfx, r1.getY() * sfy);
            dmap.set(node3, r2);
            this.layout.setLocation(node3, r2.getX(), r2.getY());
            cur3.next();
            if (z) {
                return;
            }
        }
        this.layout.disposeMap(dmap);
        // the layer puts the next component beside the drawing's bounds
        java.awt.geom.Rectangle2D bounds = app.layout2.LayoutUtil.boundsOf(this.layout, this.layout.nodes());
        this.context.setBounds(new app.geom.Rect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight()));
    }
}
