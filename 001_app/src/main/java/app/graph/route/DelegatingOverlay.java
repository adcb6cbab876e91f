/*
 * Wraps an inner layout node together with the path candidate that the outer object holds for one
 * edge. Weight reads and writes go to that candidate's cost, and every other property passes to
 * the inner node untouched. The candidate is looked up once, in the constructor. Edits made
 * through setWeight therefore reach the outer object's map entry, and edits through any other
 * setter reach the inner node.
 */
package app.graph.route;

import app.graph.Arc;
import java.util.List;
import java.util.Map;

// Weight is backed by the outer object's path entry for the edge; everything else goes to the inner node.
class DelegatingOverlay extends LayoutNode {
    private final LayeredKind outer;
    private final LayoutNode base;
    private final PathCandidate value;

    /**
     * The path map entry for the edge is fetched here and kept. If the outer object later puts a
     * different candidate under that edge, this overlay keeps using the one it captured.
     */
    DelegatingOverlay(LayeredKind source, LayoutNode inner, Arc edge) {
        this.outer = source;
        this.base = inner;
        LayeredKind outerRef = this.outer;
        // The map is obtained through a static accessor on the outer type, not as a field read on
        // the overlay.
        Map paths = LayeredKind.pathsOf(outerRef);
        PathCandidate cost = (PathCandidate)paths.get(edge);
        this.value = cost;
    }

    /**
     * Reads the cost of the captured candidate, so the value follows any change made to that
     * candidate elsewhere.
     */
    public double getWeight() {
        PathCandidate cost = this.value;
        return PathCandidate.getCostOf(cost);
    }

    public double getSpacing() {
        return this.base.getSpacing();
    }

    /**
     * Writes straight into the shared candidate, so the outer object's path entry sees the new
     * cost at once.
     */
    public void setWeight(double v) {
        PathCandidate cost = this.value;
        PathCandidate.setCost(cost, v);
    }

    public void setSpacing(double v) { this.base.setSpacing(v); }

    public double getOffset() { return this.base.getOffset(); }

    public double getMinimum() { return this.base.getMinimum(); }

    public byte getKind() { return this.base.getKind(); }

    public byte getMode() { return this.base.getMode(); }

    public void setMode(byte v) { this.base.setMode(v); }

    public boolean isEnabled() { return this.base.isEnabled(); }

    public void setEnabled(boolean v) { this.base.setEnabled(v); }

    public boolean isVisible() { return this.base.isVisible(); }

    public void setVisible(boolean v) { this.base.setVisible(v); }

    public double getMargin() { return this.base.getMargin(); }

    public void setMargin(double v) { this.base.setMargin(v); }

    public byte getStyle() { return this.base.getStyle(); }

    public void setStyle(byte v) { this.base.setStyle(v); }

    public byte getLevel() { return this.base.getLevel(); }

    public void setLevel(byte v) { this.base.setLevel(v); }

    public byte getPriority() { return this.base.getPriority(); }

    public void setPriority(byte v) { this.base.setPriority(v); }

    public double getMaximum() { return this.base.getMaximum(); }

    public void setMaximum(double v) { this.base.setMaximum(v); }

    public double getScale() { return this.base.getScale(); }

    public void setScale(double v) { this.base.setScale(v); }

    /**
     * There is no separate shape here: the inner node's shape is returned as it is.
     */
    public LayoutBounds getShape() { return this.base.getShape(); }

    public void setOffset(double v) { this.base.setOffset(v); }

    public void setMinimum(double v) { this.base.setMinimum(v); }

    public void setKind(byte v) { this.base.setKind(v); }

    public void setShape(LayoutBounds v) { this.base.setShape(v); }

    public boolean isSelected() { return this.base.isSelected(); }

    public void setSelected(boolean v) { this.base.setSelected(v); }

    public List getItems() { return this.base.getItems(); }

    public void setItems(List v) { this.base.setItems(v); }

    /**
     * Gives callers the inner node, with no overlay in front of it, so reads and writes skip the
     * weight redirection.
     */
    static LayoutNode unwrap(DelegatingOverlay ref) { return ref.base; }
}
