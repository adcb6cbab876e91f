/*
 * Filter that accepts a node only when the grouping tree reports it as not grouped and the subset
 * attribute is false for it.
 */
package app.layout.force;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.routing.GroupingTree;

class UngroupedNodeFilter extends AbstractFilter { 

   UngroupedNodeFilter(GroupingTree destinationTree,
                       Attributes subsetDescriptor) {
      super();
      this.grouping = destinationTree;
      this.nodeSubset = subsetDescriptor;
   }
   
   private final GroupingTree grouping;
   private final Attributes nodeSubset;
   
/**
 * The argument is cast to Node, so any other object type makes this throw ClassCastException.
 */
public boolean getBool(Object n) {
   return grouping.isGrouped((Node) n) == false
    && nodeSubset.getBool(n) == false;
}
}
