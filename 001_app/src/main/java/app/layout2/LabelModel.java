package app.layout2;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.graph.EdgeList;

/**
 * Model that places a label relative to the layout box of its owner.
 */
public interface LabelModel {
    /**
     * Returns the value a new label of this model starts with.
     * @return the initial label value.
     * @see #toLabelValue(DoubleRect,NodeLayout)
     * @see #createLabelBounds(Bounds,NodeLayout,Object)
     */
    Object createInitialValue();

    /**
     * Creates a list of candidate entries for the given label.
     * @param forLayout the label to create the list for.
     * @param labelBounds the layout box of the label's owner.
     * @return an <code>EdgeList</code> of candidates.
     */
    EdgeList createLabelList(GraphSource forLayout, NodeLayout labelBounds);

    /**
     * Returns the label value that describes the given label bounds relative
     * to the given parent bounds.
     * @param labelBounds the bounds of the label.
     * @param parentBounds the layout box of the label's owner.
     * @return the label value.
     * @see #createLabelBounds(Bounds,NodeLayout,Object)
     */
    Object toLabelValue(DoubleRect labelBounds, NodeLayout parentBounds);

    /**
     * Returns the label bounds described by the given label size, owner box
     * and label value.
     * @param labelSize the size of the label.
     * @param nodeBounds the layout box of the label's owner.
     * @param labelBounds the label value.
     * @return the bounds of the label.
     * @see #toLabelValue(DoubleRect,NodeLayout)
     */
    DoubleRect createLabelBounds(Bounds labelSize, NodeLayout nodeBounds, Object labelBounds);

}
