package app.graph.route;

/**
 * Layout parameters a PropertyOverlay owns and edits: a copy of the bounds it was made from, and
 * its own copies are MutableBounds again.
 */
class MutableBounds extends LayoutBounds {

    MutableBounds(LayoutBounds bounds) {
        copyFields(bounds, this);
    }

    private MutableBounds() {
    }

    protected LayoutBounds newInstance() {
        return new MutableBounds();
    }
}
