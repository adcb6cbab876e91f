package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.geom.DoubleInsets;

/**
 * Abstract representation of a table's elements.
 */
abstract class TableSegment {
    /**
     * Shared with every copy made by the copy constructor.
     */
    final Object lock;
    final List children;
    final List childrenView;

    private boolean selected;
    private double minimum;
    private double size;
    private DoubleInsets padding;

    TableSegment(double size, double minimum, DoubleInsets padding) {
        lock = new Object();
        children = new ArrayList();
        childrenView = Collections.unmodifiableList(children);

        // measureContent runs here before any subclass constructor body, so it may rely only on
        // state already set.
        this.padding = padding != null ? padding : ClusterShape.defaultPadding();
        this.minimum = minimum;
        // Size starts at no less than both the minimum and the measured content.
        this.size = Math.max(Math.max(size, minimum), measureContent(this.padding));
    }

    TableSegment(TableSegment original) {
        this.lock = original.lock;
        // Children are not copied; the copy starts with an empty list sized for them.
        this.children = new ArrayList(original.children.size());
        this.childrenView = Collections.unmodifiableList(children);

        this.minimum = original.minimum;
        this.size = original.size;
        this.selected = original.selected;
        this.padding = original.padding;
    }

    /**
     * Non-positive values are ignored. Lowering the minimum never shrinks size; raising it above
     * size grows size and notifies the owner.
     */
    void setMinimum(double value) {
        if (value > 0) {
            this.minimum = value;

            if (size < value) {
                this.size = value;
                ClusterShape.notifyChanged(getOwner());
            }
        }
    }

    double getMinimum() {
        return minimum;
    }

    /**
     * Set the size of an element. It will be guaranteed that
     * the size of an element will not drop below the minimum size
     * nor below the intrinsic minimum size defined by it's contents.
     */
    void setSize(double size) {
        double intrinsicMinimum = Math.max(measureContent(padding), minimum);

        // Example: minimum 20, content 30 and a request of 10 give 30. The owner is notified only
        // when the value changes.
        size = Math.max(size, intrinsicMinimum);

        if (this.size != size) {
            this.size = size;
            ClusterShape.notifyChanged(getOwner());
        }
    }

    double getSize() {
        return size;
    }

    public void setPadding(DoubleInsets fixedMargins) {
        if (fixedMargins == null) {
            this.padding = ClusterShape.defaultPadding();
            if (ClusterShape.guard != 0) {
                this.padding = fixedMargins;
            }
        } else {
            this.padding = fixedMargins;
        }

        // Size only grows here to fit the new padding, and no owner notification is sent.
        if (size < measureContent(this.padding)) {
            size = measureContent(this.padding);
        }
    }

    public DoubleInsets getPadding() {
        return padding;
    }

    abstract double measureContent(DoubleInsets insets);

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract Rectangle2D getBoundingBox();

    public Rectangle2D getBounds() {
        return getBoundingBox();
    }

    public void setInsets(DoubleInsets insets) {
        setPadding(insets);
        ClusterShape.notifyChanged(getOwner());
    }

    public DoubleInsets getInsets() {
        return getPadding();
    }

    /**
     * The table or the segment this segment is in; null until it is added.
     */
    Object parent;

    /**
     * The segments beside this one in its container, itself included, in order.
     */
    List siblings() {
        return parent instanceof TableSegment ? ((TableSegment) parent).children : ((ClusterShape.Table) parent).segments(this);
    }

    int index() {
        return parent == null ? -1 : siblings().indexOf(this);
    }

    /**
     * Puts this segment into the container at the index (appended when out of range) and fits
     * the table around it.
     */
    void insertInto(Object container, int index) {
        if (parent != null) {
            siblings().remove(this);
        }
        parent = container;
        List list = siblings();
        list.add(index < 0 || index > list.size() ? list.size() : index, this);
        ClusterShape.notifyChanged(getOwner());
    }

    static double sizeOf(List segments) {
        double size = 0;
        for (Object s : segments) {
            size += ((TableSegment) s).getSize();
        }
        return size;
    }

    /** The segment at the index of the list, or null when there is none. */
    static Object find(List segments, int index) {
        return index >= 0 && index < segments.size() ? segments.get(index) : null;
    }

    /**
     * The sum of the sizes of the segments before this one.
     */
    double offsetInContainer() {
        List siblings = siblings();
        return sizeOf(siblings.subList(0, siblings.indexOf(this)));
    }

    /**
     * The area the container gives its segments: the table's bounds inside its insets, or the
     * container segment's box inside its padding.
     */
    Rectangle2D containerArea() {
        if (parent instanceof TableSegment) {
            TableSegment p = (TableSegment) parent;
            return ClusterShape.inside(p.getBoundingBox(), p.getPadding());
        }
        ClusterShape owner = getOwner();
        return ClusterShape.inside(owner.getBounds(), owner.getHierarchy().getInsets());
    }

    /**
     * Shrinks the segments that have children to fit them, deepest first.
     */
    void fitToChildren() {
        for (Object child : children) {
            ((TableSegment) child).fitToChildren();
        }
        if (!children.isEmpty()) {
            setSize(0);
        }
    }

    ClusterShape getOwner() {
        Object p = parent;
        while (p instanceof TableSegment) {
            p = ((TableSegment) p).parent;
        }
        return p == null ? null : ((ClusterShape.Table) p).getGraph();
    }

    /**
     * A copy of this segment and its children, in the given container.
     */
    abstract TableSegment copyInto(Object container);

    /**
     * Puts this copy of the original into the container with copies of the original's children.
     */
    TableSegment copyChildren(TableSegment original, Object container) {
        parent = container;
        for (Object child : original.children) {
            children.add(((TableSegment) child).copyInto(this));
        }
        return this;
    }
}
