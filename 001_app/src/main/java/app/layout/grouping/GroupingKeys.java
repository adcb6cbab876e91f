package app.layout.grouping;

/**
 * Graph attribute keys of the nesting a layout works on: the group id of each node and the id of
 * the node a layout node stands for.
 */
public final class GroupingKeys {
    public static final Object GROUP_ID_KEY = "app.layout.grouping.GroupingKeys.GROUP_ID_KEY";
    public static final Object ORIGINAL_ID_KEY = "app.layout.grouping.GroupingKeys.ORIGINAL_ID_KEY";

    private GroupingKeys() {
    }
}
