package mirira;

/**
 * Single-method callback that is handed a GraphViews instance.
 */
interface Callback {
    void accept(GraphViews views);
}
