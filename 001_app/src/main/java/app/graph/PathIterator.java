package app.graph;

/**
 * Shown implementations throw on next or previous once hasCurrent is false.
 */
public interface PathIterator {

    public boolean hasCurrent();
    public void next();
    public void previous();
    public void rewind();
    public void seekLast();

    public Object getCurrent();

    public int getDegree();
}
