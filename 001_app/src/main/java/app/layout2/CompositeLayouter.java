package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The CompositeLayouter can be used to chain several Layouter objects
 * to a common sequential layout operation. All contained layouters
 * must accept the layout graph given to
 * {@link #canLayout(LayoutGraph)} for this object to accept it.
 * If the {@link #doLayout(LayoutGraph)} method is called, the
 * <code>doLayout()</code> methods of all given layouters are called
 * in their sequential order.
 */
public class CompositeLayouter implements CoreLayouter {

    List layouters = new ArrayList();
    
    /**
     * Check whether the given graph may be layouted.
     * This is true iff <em> all</em> layouters added 
     * to this object return true.
     * @param g the layout graph.
     * @return true if this Layouter can handle the graph.
     */
    public boolean canLayout(LayoutGraph g) {
        // Stops at the first layouter that refuses, so later layouters are not asked. An empty
        // list accepts every graph.
        Iterator it = layouters.iterator();
        while (it.hasNext()) {
            CoreLayouter l = (CoreLayouter) it.next();
            if (!l.canLayout(g)) return false;
        }
        return true;
    }
    
    /**
     * Calls the <code>doLayout</code> methods of all layouters
     * in this CompositeLayouter sequentially.
     */
    public void doLayout(LayoutGraph g) {
        // Layouters run in list order on the same graph, so each sees the changes made by those
        // before it.
        if (layouters.size() > 0) {
            Iterator it = layouters.iterator();
            while(it.hasNext()) ((CoreLayouter) it.next()).doLayout(g);
        }
    }
    
    /**
     * Add a Layouter to the list of layouters to operate during the <code>doLayout()</code>.
     * @param l a Layouter implementation.
     */
    public void addLayouter(CoreLayouter l) {
        // No type check here, unlike addAllLayouters and setLayouters.
        layouters.add(l);
    }

    /**
     * Add all Layouters in the given list to the list of layouters to operate during the <code>doLayout()</code>.
     * @param layouterList a list of Layouter implementations.
     * @exception IllegalArgumentException iff the given list contains non - Layouter objects.
     */
    public void addAllLayouters(List layouterList) {
        // The whole list is checked before anything is added, so a bad element leaves the current
        // layouters unchanged.
        checkLayouters(layouterList);
        layouters.addAll(layouterList);
    }

    /**
     * Return all layouters added to this CompositeLayouter.
     * The returned list is live, the changes made to it affect the internal state of the class.
     * @return a list of Layouter implementations.
     */
    public List getLayouters() {
        return layouters;
    }

    /**
     * Set the list of layouters that operate during the <code>doLayout()</code>.
     * An address to the given list is used internally.
     * @param layouterList a list of Layouter implementations.
     * @exception IllegalArgumentException iff the given list contains non - Layouter objects.
     */
    public void setLayouters(List layouterList) {
        checkLayouters(layouterList);
        // The given list itself is kept, so later changes to it by the caller change this object.
        layouters = layouterList;
    }

    /**
     * Clear the list of layouters that operate during the <code>doLayout()</code>.
     */
    public void clearLayouters() {
        layouters.clear();
    }
    
    private static void checkLayouters(List l) {
        for (Iterator it = l.iterator(); it.hasNext();) {
            if (!(it.next() instanceof CoreLayouter)) {
                throw new IllegalArgumentException("Given list does not contain Layouter objects only.");
            }
        }
    }
}
