package app.graph.route;

import java.util.List;

/**
 * The layout settings of one item of the routing: weight, spacing, offset, minimum and maximum,
 * scale and margin, kind, mode, priority, style and level, whether it is enabled, visible and
 * selected, its items and its parameter bounds (shape). PropertyOverlay and DelegatingOverlay
 * stand in front of one.
 */
class LayoutNode {
    private double weight;
    private double spacing;
    private double offset;
    private double minimum;
    private double maximum;
    private double scale;
    private double margin;
    private byte kind;
    private byte mode;
    private byte priority;
    private byte style;
    private byte level;
    private boolean enabled;
    private boolean visible;
    private boolean selected;
    private List items;
    private LayoutBounds shape = new LayoutBounds();

    public double getWeight() { return weight; }
    public void setWeight(double v) { weight = v; }
    public double getSpacing() { return spacing; }
    public void setSpacing(double v) { spacing = v; }
    public double getOffset() { return offset; }
    public void setOffset(double v) { offset = v; }
    public double getMinimum() { return minimum; }
    public void setMinimum(double v) { minimum = v; }
    public double getMaximum() { return maximum; }
    public void setMaximum(double v) { maximum = v; }
    public double getScale() { return scale; }
    public void setScale(double v) { scale = v; }
    public double getMargin() { return margin; }
    public void setMargin(double v) { margin = v; }
    public byte getKind() { return kind; }
    public void setKind(byte v) { kind = v; }
    public byte getMode() { return mode; }
    public void setMode(byte v) { mode = v; }
    public byte getPriority() { return priority; }
    public void setPriority(byte v) { priority = v; }
    public byte getStyle() { return style; }
    public void setStyle(byte v) { style = v; }
    public byte getLevel() { return level; }
    public void setLevel(byte v) { level = v; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean v) { enabled = v; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean v) { visible = v; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean v) { selected = v; }
    public List getItems() { return items; }
    public void setItems(List v) { items = v; }
    public LayoutBounds getShape() { return shape; }
    public void setShape(LayoutBounds v) { shape = v; }

    /** A plain node with this one's present values. */
    public LayoutNode copy() {
        LayoutNode copy = new LayoutNode();
        copyInto(this, copy);
        return copy;
    }

    /**
     * Writes every value of the source into the target through the target's setters (the items
     * list as it is, the shape as a copy of its own).
     */
    static void copyInto(LayoutNode src, LayoutNode dst) {
        dst.setWeight(src.getWeight());
        dst.setSpacing(src.getSpacing());
        dst.setOffset(src.getOffset());
        dst.setMinimum(src.getMinimum());
        dst.setMaximum(src.getMaximum());
        dst.setScale(src.getScale());
        dst.setMargin(src.getMargin());
        dst.setKind(src.getKind());
        dst.setMode(src.getMode());
        dst.setPriority(src.getPriority());
        dst.setStyle(src.getStyle());
        dst.setLevel(src.getLevel());
        dst.setEnabled(src.isEnabled());
        dst.setVisible(src.isVisible());
        dst.setSelected(src.isSelected());
        dst.setItems(src.getItems());
        dst.setShape(src.getShape().copy());
    }
}
