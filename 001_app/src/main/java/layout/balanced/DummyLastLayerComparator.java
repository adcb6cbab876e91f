/*
 * Orders Layer objects so that non-dummy layers come first, in their own compareTo order, and all
 * dummy layers sort last, tied with one another; passing anything other than a Layer throws
 * ClassCastException.
 */
package layout.balanced;

import java.util.Comparator;

import app.config.Tagged;
import app.layout2.balanced.placement.Layer;

class DummyLastLayerComparator implements Comparator, Tagged {

    private DummyLastLayerComparator() {
        super();
    }

    @Override
    public int compare(final Object a, final Object b) {
        final Layer al = (Layer) a;
        final Layer bl = (Layer) b;

        if (al.isDummy()) {
            if (bl.isDummy()) {
                return 0;
            } else {
                return 1;
            }
        } else {
            if (bl.isDummy()) {
                return -1;
            } else {
                return al.compareTo(b);
            }
        }
    }

    DummyLastLayerComparator(final LayerOrdering owner) {
        this();
    }
}
