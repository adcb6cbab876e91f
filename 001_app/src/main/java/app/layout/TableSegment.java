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
        if (size < measureContent(fixedMargins)) {
            size = measureContent(fixedMargins);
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

    abstract ClusterShape getOwner();
}
