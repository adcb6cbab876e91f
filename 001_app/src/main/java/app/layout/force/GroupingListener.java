/*
 * Constraint that, when applied, passes the graph model to the release method of the grouping data
 * provider it was built with.
 */
package app.layout.force;

class GroupingListener implements Constraint {
   private final GroupingDataProvider fixedGroupingInitializer;
   private final FixedGroupingFeature feature;

   GroupingListener(FixedGroupingFeature feature, GroupingDataProvider fixedGroupingInitializer) {
      this.feature = feature;
      this.fixedGroupingInitializer = fixedGroupingInitializer;
   }

   public void apply(LayoutContext context, GraphModel model) {
      this.fixedGroupingInitializer.release(model);
   }
}
