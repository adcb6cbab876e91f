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
            // Both nodes need a ChildInfo entry in the bounds map; a missing entry throws
            // NullPointerException.
            count1 = ((ChildInfo) owner.getFirstBounds().get(node1)).children.size();
            count2 = ((ChildInfo) owner.getFirstBounds().get(node2)).children.size();

            // When DEBUG is nonzero, vertical ordering uses the second bounds, the same as
            // horizontal.
            if (ClusterShape.DEBUG != 0) {
                count1 = ((ChildInfo) owner.getSecondBounds().get(node1)).children.size();
                count2 = ((ChildInfo) owner.getSecondBounds().get(node2)).children.size();
            }
        } else {
            count1 = ((ChildInfo) owner.getSecondBounds().get(node1)).children.size();
            count2 = ((ChildInfo) owner.getSecondBounds().get(node2)).children.size();
        }
        
        return ArraySorter.compare(count2, count1);
    }

}
