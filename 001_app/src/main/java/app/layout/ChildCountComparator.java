package app.layout;

import java.util.Comparator;

import app.config.ArraySorter;

class ChildCountComparator implements Comparator {

    private final boolean vertical;
    private final TreeLayout owner;

    ChildCountComparator(TreeLayout owner, boolean vertical) {
        this.owner = owner;
        this.vertical = vertical;
    }

    /**
     * Sorts by child count in descending order, because the arguments are swapped in the final
     * comparison.
     */
    public int compare(Object o1, Object o2) {
        HierarchyModel node1 = (HierarchyModel) o1;
        HierarchyModel node2 = (HierarchyModel) o2;
        int count1 = 0, count2 = 0;
        
        if (vertical) {
            // Both nodes need a Context entry in the bounds map; a missing entry throws
            // NullPointerException.
            count1 = ((Context) TreeLayout.getFirstBounds(owner).get(node1)).leaves.size();
            count2 = ((Context) TreeLayout.getFirstBounds(owner).get(node2)).leaves.size();

            // When the flow guard is nonzero, vertical ordering uses the second bounds, the same as
            // horizontal.
            if (ClusterShape.flowGuard != 0) {
                count1 = ((Context) TreeLayout.getSecondBounds(owner).get(node1)).leaves.size();
                count2 = ((Context) TreeLayout.getSecondBounds(owner).get(node2)).leaves.size();
            }
        } else {
            count1 = ((Context) TreeLayout.getSecondBounds(owner).get(node1)).leaves.size();
            count2 = ((Context) TreeLayout.getSecondBounds(owner).get(node2)).leaves.size();
        }
        
        return ArraySorter.compare(count2, count1);
    }

}
