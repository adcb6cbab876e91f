/*
 * Registers grouping support with a layout registry: a feature class loaded by name, default
 * grouping values, a data provider, and a post step that shares that same provider instance.
 */
package app.layout.force;

public class FixedGroupingFeature
        extends LayoutFeature {
    public static final Object FIXED_GROUP_NODE_DP_KEY = "y.layout.organic.generic.FixedGroupingFeature.FIXED_GROUP_NODE_DP_KEY";

    public void configure(LayoutRegistry r) {
        super.configure(r);

        // The class is resolved once and then cached in the static field.
        addFeatureClass(r, cachedFeatureClass ==
                null ? (cachedFeatureClass = loadClassOrFail("z.l.T.z.zO")) : cachedFeatureClass);

        r.addInitializer(new GroupingDefaults());

        GroupingDataProvider groupingDataProvider = new GroupingDataProvider(r);
        r.addInitializer(groupingDataProvider);
        r.addPostStep(new GroupingListener(this, groupingDataProvider));
    }

    static Class cachedFeatureClass;

    static Class loadClassOrFail(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            // A missing class surfaces as an Error rather than a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
