package app.layout3;

import app.graph.SlotCursor;
import app.graph.EdgeList;

/**
 * A face cursor over a list of faces.
 */
class FaceListIterator extends SlotCursor implements FaceCursor {
    FaceListIterator(EdgeList faces) {
        super(faces);
    }

    public EdgeSegment getCurrent() {
        return (EdgeSegment) super.getCurrent();
    }
}
