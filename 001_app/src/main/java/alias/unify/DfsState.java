/*
 * Plain holder of depth-first search bookkeeping: a counter, a three-valued state, several node
 * lists and a summary set.
 */
package alias.unify;

import app.graph.NodeList;

class DfsState {
   private static final int UNVISITED = 0;
   private static final int VISITING = 1;
   private static final int VISITED = 2;
   int index;
   NodeList pathEdges;
   NodeList cycleEdges;
   NodeList tree;
   int state;
   NodeList defined_list;
   NodeList incoming;
   NodeList source;
   NodeSet summary;

   private DfsState() {
   }

   /**
    * The access argument is ignored, so every field keeps its Java default of zero or null.
    */
   DfsState(GraphAdapter access) {
      this();
   }
}
