package app.layout3;

import app.graph.Cursor2;
import app.graph.EdgeList;

/**
 * A face cursor over a list of faces.
 */
class FaceListIterator extends Cursor2 implements FaceCursor {
    FaceListIterator(EdgeList faces) {
        super(faces);
    }

    public EdgeSegment getCurrent() {
        return (EdgeSegment) super.getCurrent();
    }
}
