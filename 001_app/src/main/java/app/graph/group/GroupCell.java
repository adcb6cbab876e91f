package app.graph.group;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import app.geom.DoubleInsets;
import io.graphml.FormatVersionException;
import app.overlay.ConnectionEnd;
import app.overlay.EdgeLabel;
import app.overlay.FrameStyle;
import app.overlay.GroupStyle;
import app.overlay.MinimumSizeProvider;
import app.overlay.NodeLabel;
import app.overlay.PortStyle;
import app.overlay.ShapeStyle;
import app.overlay.SizedComponent;
import app.overlay.StyleRegistry;

/**
 * A sized component for group nodes. It keeps a minimum size, insets and
 * margins and notifies the context's options when they change.
 */
public class GroupCell
        extends SizedComponent
        implements GroupNodeData{

    /**
     * New cells start resizable.
     */
    public GroupCell() {
        super();
        setResizable(true);
    }

    public GroupCell(ConnectionEnd end) {
        super(end);
        // Settings are copied only when the end is itself a GroupCell.
        if (end instanceof GroupCell) {
            copyFrom((GroupCell) end);
        }
    }
    /**
     * Sets various params the same as in given node.
     *
     * @param support to get params from.
     */
    protected void copyFrom(SizedComponent support) {
        // The resizable flag is cleared first and restored only from a GroupCell source; any other
        // source leaves it false.
        setResizable(false);
        super.copyFrom(support);
        /* take over the group specific settings. */
        if (support instanceof GroupCell) {
            GroupCell gs = (GroupCell) support;
            setPadding(gs.getPadding());
            setInsets(gs.getInsets());
            // The minimum size is copied before setExpanded, so a group taken over sizes its frame
            // from these minimums.
            setMinWidth(gs.getMinWidth());
            setMinHeight(gs.getMinHeight());
            setExpanded(gs.isGroup());
            setResizable(gs.isResizable());
        }
    }

    /**
     * Creates a type map from the registry's map, with the label layout
     * registered for label types and the group painter for the other types.
     *
     * @return the type map.
     * @see StyleRegistry
     * @see GroupNodePainter
     * @see LabelLayoutManager
     */
    public static Map createTypeMap() {
        // All label types share one layout instance, and all style types share one painter.
        Map typemap = getRegistry().getMap();
        StyleRegistry style = new StyleRegistry();
        GroupNodePainter painter = new GroupNodePainter(style);
        LabelLayoutManager layout = new LabelLayoutManager();

        /* label layout. */
        typemap.put(GroupLabel.class, layout);
        typemap.put(NodeLabel.class, layout);
        typemap.put(EdgeLabel.class, layout);

        /* painters. */
        typemap.put(ShapeStyle.class, painter);
        typemap.put(FrameStyle.class, painter);
        typemap.put(GroupStyle.class, painter);
        typemap.put(PortStyle.class, painter);

        return typemap;
    }

    /**
     * Sets the bounds. If the context has options, this component is marked
     * dirty and the options are notified first.
     * @param r the new bounds.
     */
    public void setBounds(Rectangle2D r) {
        // A call made while options are being notified is ignored entirely, so the bounds are not
        // changed.
        if (!updatingListeners) {
            if (context.options != null) {
                // The cell is marked dirty before notifying. The finally block clears the guard
                // even if notification throws.
                setDirty(true);
                try {
                    updatingListeners = true;
                    context.options.notifyChanged(this);
                }
                finally {
                    updatingListeners = false;
                }
            }
            // Without options the bounds are set directly and the cell is not marked dirty.
            super.setBounds(r);
        }
    }

    /**
     * Returns the resizable flag.
     */
    public boolean isResizable() {
        return resizable;
    }

    /**
     * Sets the resizable flag.
     */
    public void setResizable(boolean resizable) {
        this.resizable = resizable;
    }

    /**
     * Checks whether this component represents a group.
     */
    public boolean isGroup() {
        return folded;
    }

    /** {@inheritDoc} */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Sets a flag to indicate that this component should be updated
     * when its bounds are requested next.
     * @param dirty whether the flag is set.
     */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Retrieves the minimum width.
     */
    public double getMinWidth() {
        return minWidth;
    }

    /**
     * Specifies the minimum width.
     */
    public void setMinWidth(double minWidth) {
        this.minWidth = minWidth;
    }

    /**
     * Retrieves the minimum height.
     */
    public double getMinHeight() {
        return minHeight;
    }

    /**
     * Specifies the minimum height.
     */
    public void setMinHeight(double minHeight) {
        this.minHeight = minHeight;
    }

    /** {@inheritDoc} */
    public ConnectionEnd createCopy(ConnectionEnd newSupport){
        return new GroupCell(newSupport);
    }

    /**
     * Specifies whether this component represents a group. When set, the
     * minimum size grows to the size provider's minimum and the frame takes
     * the minimum size; when cleared, the minimum size takes the current
     * size.
     *
     * @param folded  whether this component represents a group.
     */
    public void setExpanded(boolean folded) {
        // Does nothing if the state does not change.
        if (this.folded != folded) {
            this.folded = folded;
            if (folded) {
                MinimumSizeProvider sizeProvider = getSizeProvider();
                if (sizeProvider != null) {
                    // The minimum grows to at least the provider's minimum. For example, 100x80
                    // with a provider minimum of 120x60 gives 120x80.
                    double w = sizeProvider.getFirst().getWidth();
                    double h = sizeProvider.getFirst().getHeight();
                    if (minWidth < w) {
                        minWidth = w;
                    }
                    if (minHeight < h) {
                        minHeight = h;
                    }
                }
                super.setFrame(originX, originY,
                               minWidth,
                               minHeight);
            }
            else {
                // When cleared, the minimum size is reset to defaultWidth and defaultHeight.
                minWidth = defaultWidth;
                minHeight = defaultHeight;
            }
            setDirty(true);
            refreshLayout();
        }
    }

    /**
     * Gets the bounds, updating them first if this component is dirty
     * and the context has options.
     *
     * @return the bounds.
     */
    public Rectangle2D.Double getBounds() {
        // The update runs only while the cell is dirty and the context has options.
        if (isDirty() && context.options != null) {
            context.options.notifyChanged(this);
            refreshLayout();
        }
        return super.getBounds();
    }

    /**
     * Gets the margins.
     *
     * @return the margins.
     * @see #setPadding(DoubleInsets)
     */
    public DoubleInsets getPadding() {
        // This returns the margin fields in a new object, so changing the result does not change
        // the cell.
        return new DoubleInsets(leftMargin, topMargin, rightMargin, bottomMargin);
    }

    /**
     * Gets the insets.
     *
     * @return the insets.
     * @see #setInsets(DoubleInsets)
     */
    public DoubleInsets getInsets() {
        // This returns the padding fields in a new object, so changing the result does not change
        // the cell.
        return new DoubleInsets(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Creates the default listener for group state changes.
     *
     * @return a new listener.
     */
    public static ViewEventListener createDefaultHandler() {
        return new GroupStateListener();
    }

    /**
     * Gets the layout state. While the context has options, a layout
     * state of this component is created once and returned; otherwise
     * the inherited one is returned.
     */
    public LayoutState getLayoutState() {
        if (context.options != null) {
            // One ForceModel is kept while options exist. It is dropped once they are gone, so a
            // new one is made when they return.
            if (geometryView == null) {
                geometryView = new ForceModel(this);
            }
            return geometryView;
        }
        geometryView = null;
        return super.getLayoutState();
    }

    /**
     * Sets the insets.
     *
     * @param insets the new insets.
     * @see #getInsets()
     */
    public void setPadding(Insets insets) {
        setInsets(new DoubleInsets(insets));
    }

    /**
     * Sets the insets and notifies the context's options.
     *
     * @param insets the new insets.
     * @see #getInsets()
     */
    public void setInsets(DoubleInsets insets) {
        paddingRight = insets.right;
        paddingLeft = insets.left;
        paddingTop = insets.top;
        paddingBottom = insets.bottom;
        if (context.options != null) {
            context.options.notifyChanged(this);
        }
    }

    /**
     * Sets the margins.
     */
    public void setMargins(Insets margins) {
        setPadding(new DoubleInsets(margins));
    }

    /**
     * Sets the margins and notifies the context's options.
     */
    public void setPadding(DoubleInsets margins) {
        leftMargin = margins.left;
        rightMargin = margins.right;
        bottomMargin = margins.bottom;
        topMargin = margins.top;
        if (context.options != null) {
            context.options.notifyChanged(this);
        }
    }

    /** {@inheritDoc} */
    public void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // A leading format byte is read first; only 0 is known, and any other value throws
        // FormatVersionException. The field order must match writeObject exactly.
        switch (in.readByte()) {
            case 0:
                super.readObject(in);
                resizable = in.readBoolean();
                minHeight = in.readDouble();
                minWidth = in.readDouble();
                rightMargin = in.readDouble();
                topMargin = in.readDouble();
                leftMargin = in.readDouble();
                bottomMargin = in.readDouble();
                paddingRight = in.readDouble();
                paddingTop = in.readDouble();
                paddingLeft = in.readDouble();
                paddingBottom = in.readDouble();
                folded = in.readBoolean();
                break;
            default:
                throw new FormatVersionException();
        }
    }

    /** {@inheritDoc} */
    public void writeObject(ObjectOutputStream out) throws IOException {
        // The format byte comes first, then the inherited state, then the fields in the order
        // readObject expects.
        out.writeByte(0);
        super.writeObject(out);
        out.writeBoolean(resizable);
        out.writeDouble(minHeight);
        out.writeDouble(minWidth);
        out.writeDouble(rightMargin);
        out.writeDouble(topMargin);
        out.writeDouble(leftMargin);
        out.writeDouble(bottomMargin);
        out.writeDouble(paddingRight);
        out.writeDouble(paddingTop);
        out.writeDouble(paddingLeft);
        out.writeDouble(paddingBottom);
        out.writeBoolean(folded);
    }

    /* Guards against re-entrant notification in setBounds. */
    private boolean updatingListeners;
    /* Resizable flag. */
    private boolean resizable = true;
    /* Specifies whether this component represents a group. */
    private boolean folded;
    /* This component requests an update. */
    private boolean dirty;
    /* Insets. */
    private double
            paddingLeft = 15, paddingRight = 15,
            paddingTop = 15, paddingBottom = 15;
    /* Minimum size. */
    private double minWidth = 100, minHeight = 80;
    /* Margins. */
    private double topMargin, rightMargin,
            bottomMargin, leftMargin;
    
    /**
     * Cached layout state; null while the context has no options.
     */
    private ForceModel geometryView;
}
