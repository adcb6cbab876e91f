/*
 * Orders BoundsHolder items first by the integer part of their height, then by an optional
 * per-item int from an Attributes provider, then by the integer part of their width.
 */
package app.layout2;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Attributes;

class BoundsComparator
    implements Comparator
{

    /**
     * May be null; then the data key is skipped and a height tie goes straight to width.
     */
    private final Attributes sortProvider;

    BoundsComparator(Attributes attributes)
    {
        sortProvider = attributes;
    }

    public int compare(Object first, Object second)
    {
        BoundsHolder boundsholder = (BoundsHolder)first;
        BoundsHolder boundsholder1 = (BoundsHolder)second;
        Rectangle2D rectangle2d = boundsholder.getBounds();
        Rectangle2D rectangle2d1 = boundsholder1.getBounds();
        // Heights are truncated first, so 10.2 and 10.9 tie. Size keys are passed
        // second-then-first, and the data key first-then-second.
        int i = ArraySorter.compare((int)rectangle2d1.getHeight(), (int)rectangle2d.getHeight());
        if(i != 0)
            return i;
        int j = 0;
        if(sortProvider != null)
            j = ArraySorter.compare(sortProvider.getInt(boundsholder.getData()), sortProvider.getInt(boundsholder1.getData()));
        if(j != 0)
            return j;
        else
            return ArraySorter.compare((int)rectangle2d1.getWidth(), (int)rectangle2d.getWidth());
    }

}
