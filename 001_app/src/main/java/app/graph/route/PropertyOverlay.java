/*
 * Layers per-property overrides over a base layout node. Each setter stores a value and raises a
 * matching flag. Each getter returns the stored value while the flag is up and otherwise asks the
 * base again on every call, so later changes to the base show through. The shape is the one
 * exception: the overlay always keeps a MutableBounds of its own and never falls through for it.
 * copy() builds a new overlay over the same base and brings the flags across.
 */
package app.graph.route;

import java.util.List;

// Values set on this overlay take precedence; unset ones fall through to the base node.
class PropertyOverlay extends LayoutNode {
    private LayoutNode base;
    /**
     * These flags track only whether a setter has been called. Because the getters test the flag
     * and not the value, setting 0, false or null still hides the base value.
     */
    private boolean hasWeight;
    private boolean hasSpacing;
    private boolean hasOffset;
    private boolean hasMinimum;
    private boolean hasKind;
    private boolean hasMode;
    private boolean hasMaximum;
    private boolean hasScale;
    private boolean hasEnabled;
    private boolean hasVisible;
    private boolean hasMargin;
    private boolean hasSelected;
    private boolean hasItems;
    private boolean hasPriority;
    private boolean hasStyle;
    private boolean hasLevel;
    /**
     * These values mean something only while their flag is set. Before that they keep their Java
     * defaults, and the getters do not read them.
     */
    private double weight;
    private double spacing;
    private MutableBounds shape;
    private byte mode;
    private byte level;
    private List items;
    private byte priority;
    private byte style;
    private double maximum;
    private double scale;
    private boolean enabled;
    private double offset;
    private boolean visible;
    private double margin;
    private byte kind;
    private boolean selected;
    private double minimum;

    /**
     * The shape is taken from the base at once. A MutableBounds is taken through its copy(), and
     * any other bounds is wrapped in a new MutableBounds, so getShape never has to consult the
     * base.
     */
    public PropertyOverlay(LayoutNode src) {
        this.base = src;
        LayoutBounds b = src.getShape();
        if (b instanceof MutableBounds) this.shape = (MutableBounds) b.copy();
        else this.shape = new MutableBounds(b);
    }

    public void setWeight(double v) { this.weight = v; this.hasWeight = true; }
    /**
     * For example, after setWeight(3) this returns 3 whatever the base holds. Before any setWeight
     * call it returns the base's weight as it stands at the moment of the call.
     */
    public double getWeight() { return this.hasWeight ? this.weight : this.base.getWeight(); }

    public void setSpacing(double v) { this.spacing = v; this.hasSpacing = true; }
    public double getSpacing() { return this.hasSpacing ? this.spacing : this.base.getSpacing(); }

    public void setOffset(double v) { this.offset = v; this.hasOffset = true; }
    public double getOffset() { return this.hasOffset ? this.offset : this.base.getOffset(); }

    public void setMinimum(double v) { this.minimum = v; this.hasMinimum = true; }
    public double getMinimum() { return this.hasMinimum ? this.minimum : this.base.getMinimum(); }

    public void setKind(byte v) { this.kind = v; this.hasKind = true; }
    public byte getKind() { return this.hasKind ? this.kind : this.base.getKind(); }

    public void setMode(byte v) { this.mode = v; this.hasMode = true; }
    public byte getMode() { return this.hasMode ? this.mode : this.base.getMode(); }

    public void setMaximum(double v) { this.maximum = v; this.hasMaximum = true; }
    public double getMaximum() { return this.hasMaximum ? this.maximum : this.base.getMaximum(); }

    public void setScale(double v) { this.scale = v; this.hasScale = true; }
    public double getScale() { return this.hasScale ? this.scale : this.base.getScale(); }

    public void setEnabled(boolean v) { this.enabled = v; this.hasEnabled = true; }
    public boolean isEnabled() { return this.hasEnabled ? this.enabled : this.base.isEnabled(); }

    public void setVisible(boolean v) { this.visible = v; this.hasVisible = true; }
    public boolean isVisible() { return this.hasVisible ? this.visible : this.base.isVisible(); }

    public void setMargin(double v) { this.margin = v; this.hasMargin = true; }
    public double getMargin() { return this.hasMargin ? this.margin : this.base.getMargin(); }

    public LayoutBounds getShape() { return this.shape; }
    public void setShape(LayoutBounds b) {
        // A MutableBounds argument is stored as the same instance, so the caller and the overlay
        // share it. Any other bounds is wrapped.
        if (b instanceof MutableBounds) { this.shape = (MutableBounds)b; }
        else this.shape = new MutableBounds(b);
    }

    public void setSelected(boolean v) { this.selected = v; this.hasSelected = true; }
    public boolean isSelected() { return this.hasSelected ? this.selected : this.base.isSelected(); }

    /**
     * The list reference is kept as given, and an explicit null still overrides the base's items.
     */
    public void setItems(List lst) { this.items = lst; this.hasItems = true; }
    public List getItems() { return this.hasItems ? this.items : this.base.getItems(); }

    public void setPriority(byte v) { this.priority = v; this.hasPriority = true; }
    public byte getPriority() { return this.hasPriority ? this.priority : this.base.getPriority(); }

    public void setStyle(byte v) { this.style = v; this.hasStyle = true; }
    public byte getStyle() { return this.hasStyle ? this.style : this.base.getStyle(); }

    public void setLevel(byte v) { this.level = v; this.hasLevel = true; }
    public byte getLevel() { return this.hasLevel ? this.level : this.base.getLevel(); }

    /**
     * The new overlay sits on the same base, not on this overlay. LayoutNode.copyInto transfers
     * the values, and the flags are then set one by one, since a value whose flag is down is
     * ignored by the getters.
     */
    public LayoutNode copy() {
        PropertyOverlay o = new PropertyOverlay(this.base);
        LayoutNode.copyInto(this, o);
        o.hasWeight = this.hasWeight;
        o.hasSpacing = this.hasSpacing;
        o.hasOffset = this.hasOffset;
        o.hasMinimum = this.hasMinimum;
        o.hasKind = this.hasKind;
        o.hasMode = this.hasMode;
        o.hasEnabled = this.hasEnabled;
        o.hasSelected = this.hasSelected;
        o.hasItems = this.hasItems;
        o.hasStyle = this.hasStyle;
        o.hasLevel = this.hasLevel;
        o.hasPriority = this.hasPriority;
        o.hasScale = this.hasScale;
        o.hasMaximum = this.hasMaximum;
        return o;
    }
}
